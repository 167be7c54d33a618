/*
 * Settings screen for the user profile and app options. It shows the saved name, signature and
 * head picture, applies the selected skin, and sends each row click to a dialog, another activity
 * or a version check. A new head picture takes two results in turn: a TO_CAMERA or TO_PICTURE
 * result is passed to a crop activity, and the cropped bitmap comes back under TO_CROP. There it
 * is shown, written to guagua/head.png on external storage, and its path is stored under
 * USER_HEAD_PATH.
 */
package com.norravel.guagua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norravel.guagua.R;
import com.norravel.guagua.tool.AdManager;
import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ShareHelper;
import com.norravel.guagua.tool.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener{
	
	private Button changeHeadButton ;
	private ImageView headImage;
	/**
	 * Static, so the views found in onCreate can be reached from other classes in the package
	 * without an activity reference; each later onCreate replaces them.
	 */
	static EditText nameEdit;
	static EditText signatureEdit;
	private LinearLayout topbarLayout ;
	/**
	 * Request codes: TO_CAMERA and TO_PICTURE lead on to a crop request, and TO_CROP brings the
	 * cropped head picture back.
	 */
	private static final int TO_CROP = 13;
	static final int TO_PICTURE = 12;
	static final int TO_CAMERA = 11;
	/**
	 * Set anew each time the name or signature dialog opens, so it refers to the input box of the
	 * latest such dialog.
	 */
	static EditText nameInput;
	static EditText signatureInput;
	ImageView onlineIcon;
	ProgressDialog progressDialog;
	/**
	 * 1 when a LOCAL_ADDR preference exists and AdManager reports online, 2 otherwise; only state
	 * 2 lets a click on the head start the landing broadcast.
	 */
	int loginState = 1;
	private String localAddr = null;
	/**
	 * checkVersionUpdate parses only its first element.
	 */
	List versionLines = null;
	/**
	 * Path of the camera file, decoded when the TO_CAMERA result arrives.
	 */
	String photoPath = null ;
	
	/**
	 * 显示输入框
	 */
	private static void showInputDialog(final Context context ,
			final int titleId ,View inputView){
		// The input view is not passed to UserInfoSaveListener; that listener receives only
		// titleId and the context.
		new AlertDialog.Builder(context)
		.setTitle(titleId)
		.setView(inputView)
		.setPositiveButton(R.string.positive, new UserInfoSaveListener(titleId , context))
		.setNegativeButton(R.string.negative, new NoOpClickListener())
		.show();
	}
	
	/**
	 * 比较服务器版本与本地版本，有新版本时提示更新
	 */
	static void checkVersionUpdate(SettingActivity activity) {
		// A null or empty versionLines, or a version that is not a number, throws inside the try
		// and is only printed, so neither a dialog nor a toast appears.
		try {
			// A reply without a version offers no update.
			int serverVersion = 0;
			// The first line must have the form version#description. For example, 15#Bug fixes
			// gives server version 15, and with a local version code of 14 the update dialog
			// appears. A line with no # or with more than one leaves the server version at 0, so
			// the no-update toast appears.
			String[] parts = ((String) activity.versionLines.get(0)).trim().split("#");
			String description;
			if (parts != null && parts.length == 2) {
				serverVersion = Integer.parseInt(parts[0]);
				description = parts[1];
			} else {
				description = "";
			}
			int localVersion = AppUtils.getVersionCode();
			String versionName = AppUtils.getVersionName();
			if (serverVersion > localVersion) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// updataapk_text1 is a format string, filled here with the local version name and
				// the server description.
				builder.setMessage(String.format(activity.getResources().getString(R.string.updataapk_text1),
						versionName, description))
					.setCancelable(false).setTitle(R.string.tip)
					.setPositiveButton(activity.getResources().getString(R.string.positive),
							new UpdateDownloadListener(activity))
					.setNegativeButton(activity.getResources().getString(R.string.negative),
							new DialogCancelListener(activity));
				builder.show();
			} else {
				Toast.makeText(activity, R.string.updataapk_text3, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 设置该样式的皮肤风格
	 */
	private void settingSkin(){
		// Skins 0 and 1 use their own drawables, and any other value uses the third set. The
		// default head image is set only when no USER_HEAD_PATH is stored, so a saved picture is
		// kept.
		int skin = PreferencesStore.getSkinSelectItem() ;
				
		if(skin == 0){
			topbarLayout.setBackgroundResource(R.drawable.bar_top);
			if(PreferencesStore.getPreferenceString("USER_HEAD_PATH", null) == null){
				headImage.setBackgroundResource(R.drawable.head_frame);
				headImage.setImageResource(R.drawable.default_head_img);
			}
			changeHeadButton.setBackgroundResource(R.drawable.button_btn_bg_normal) ;
		}else if(skin == 1){
			topbarLayout.setBackgroundResource(R.drawable.bar_top_i);
			if(PreferencesStore.getPreferenceString("USER_HEAD_PATH", null) == null){
				headImage.setBackgroundResource(R.drawable.head_frame_i);
				headImage.setImageResource(R.drawable.default_head_img_i);
			}
			changeHeadButton.setBackgroundResource(R.drawable.button_btn_bg_normal_i) ;
		}else{
			topbarLayout.setBackgroundResource(R.drawable.bar_top_ii);
			if(PreferencesStore.getPreferenceString("USER_HEAD_PATH", null) == null){
				headImage.setBackgroundResource(R.drawable.head_frame_ii);
				headImage.setImageResource(R.drawable.default_head_img_ii);
			}
			changeHeadButton.setBackgroundResource(R.drawable.button_btn_bg_normal_ii) ;
		}
	}
	
	
	/**
	 * 拦截裁剪后返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode==RESULT_OK){
			
			switch (requestCode) {
			case TO_CAMERA:
				// The crop action is given a content Uri, so the camera file at photoPath is
				// decoded and inserted into the media store first.
				Intent cameraCrop = new Intent("com.android.camera.action.CROP");
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
				Uri imageUri=Uri.parse(MediaStore.Images.Media.insertImage
						(SettingActivity.this.getContentResolver(), bitmap,null,null));
				cameraCrop.setData(imageUri);
				// The equal aspect values ask for a square crop, and the output values ask for a
				// 300 by 300 bitmap. return-data asks for that bitmap in the result extras, where
				// the TO_CROP case reads it under data.
				cameraCrop.putExtra("crop", true);
				// 宽高的比例
				cameraCrop.putExtra("aspectX", 300);
				cameraCrop.putExtra("aspectY", 300);
				// 输出图片的大小
				cameraCrop.putExtra("outputX", 300);
				cameraCrop.putExtra("outputY", 300);
				cameraCrop.putExtra("noFaceDetection", false);
				cameraCrop.putExtra("return-data", true);
				startActivityForResult(
						Intent.createChooser(cameraCrop, "crop"), /* 设置选择器的抬头 */
						TO_CROP);
				break;
			case TO_PICTURE:
				Log.i("test","TO_PICTURE") ;
				Intent pictureCrop = new Intent("com.android.camera.action.CROP");
				// The gallery result's Uri goes straight to the crop action with an image type,
				// unlike the camera case.
				pictureCrop.setDataAndType(data.getData(), "image/*");
				pictureCrop.putExtra("crop", true);
				// 宽高的比例
				pictureCrop.putExtra("aspectX", 300);
				pictureCrop.putExtra("aspectY", 300);
				// 输出图片的大小
				pictureCrop.putExtra("outputX", 300);
				pictureCrop.putExtra("outputY", 300);
				pictureCrop.putExtra("noFaceDetection", false);
				pictureCrop.putExtra("return-data", true);
				startActivityForResult(
						Intent.createChooser(pictureCrop, "crop"), /* 设置选择器的抬头 */
						TO_CROP);
				break;
			case TO_CROP:
				Log.i("test","TO_CROP") ;
				Bundle extras = data.getExtras();
				
				// With no extras, nothing is shown or saved.
				if(extras != null){
					Bitmap head = extras.getParcelable("data");
					headImage.setImageBitmap(head);
					FileOutputStream fos = null ;
					String myPath = 
						Environment.getExternalStorageDirectory()+"/guagua" ;
					
					try {
						// mkdirs creates the guagua folder if it is missing, and createNewFile
						// returns false without error when head.png already exists; the
						// FileOutputStream then overwrites the file.
						new File(myPath).mkdirs();
						File headFile = new File(myPath+"/"+"head.png");
						//新建文件
						headFile.createNewFile() ;
						fos = new FileOutputStream(headFile);
						head.compress(Bitmap.CompressFormat.PNG , 100 , fos);
						// The path is stored only after compress returns, so a failed write leaves
						// any earlier preference value unchanged.
						PreferencesStore.putPreference("USER_HEAD_PATH"
								, myPath+"/"+"head.png") ;
					} catch (FileNotFoundException e) {
						Toast.makeText(SettingActivity.this, "Failure", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					} catch (IOException e) {
						Toast.makeText(SettingActivity.this, "Failure", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}finally{
						// Runs on every path, including when the stream was never opened and fos
						// is still null.
						AppUtils.closeQuietly(fos);
					}
					
				}
				break;
			default:
				break;
			}
			// Reached only for RESULT_OK; other result codes return without calling super.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.change_head:
			new AlertDialog.Builder(this).setTitle(R.string.user_head_photo)
				.setItems(R.array.selector_head_photo,new AvatarPickListener(this)).show();
			break ;
		case R.id.edit_name:
			nameInput = new EditText(this);
			// Both input boxes show 4 lines with text from the top; a length filter limits the
			// name to 10 characters and the signature to 50.
			nameInput.setLines(4);
			nameInput.setGravity(Gravity.TOP);
			nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			showInputDialog(this , R.string.user_name , nameInput) ;
			break ;
		case R.id.edit_signature:
			signatureInput = new EditText(this) ;
			signatureInput.setLines(4);
			signatureInput.setGravity(Gravity.TOP);
			signatureInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
			showInputDialog(this, 
					R.string.user_signature, signatureInput);
			break ;
		case R.id.row_site_update :
			new VersionFetchThread(
					SettingActivity.this, new VersionCheckHandler(SettingActivity.this)).start();
			break;
		case R.id.row_remind:
			startActivity(new Intent(SettingActivity.this,MessageSiteActivity.class));
			break;
		case R.id.row_msg_count:
			startActivity(new Intent(SettingActivity.this,MCountActivity.class));
			break;
		case R.id.row_site_skin:
			startActivity(new Intent(SettingActivity.this,SkinActivity.class));
			break ;
		case R.id.row_change_idea:
			startActivity(new Intent(SettingActivity.this,IdeaResponseActivity.class));
			break ;
		case R.id.row_change_help:
			startActivity(new Intent(SettingActivity.this,HelpActivity.class));
			break ;
		case R.id.row_change_about:
			startActivity(new Intent(SettingActivity.this,AboutActivity.class));
			break ;
		case R.id.my_head_set:
			// Only loginState 2 reacts here: it shows a spinner and sends the landingAction
			// broadcast, while in state 1 the click does nothing.
			switch(loginState){
				case 2:
					String message = getString(R.string.landing);
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(message);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
					
				sendBroadcast(new Intent(StoragePaths.landingAction));
				break;
			}			
			break ;
		}
	}
	private final com.norravel.guagua.tool.ResultListener userListener = new SettingProgressCallback(SettingActivity.this);
												
	@Override
	protected void onDestroy() {
		super.onDestroy();				
		AdManager.getInstance().removeStateListener(userListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState) ;		
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.site);
		
		nameEdit = (EditText)findViewById(R.id.edit_name);
		signatureEdit = (EditText)findViewById(R.id.edit_signature);
		headImage = (ImageView)findViewById(R.id.my_head_set);
		topbarLayout = (LinearLayout) findViewById(R.id.site_bar_top) ;
		onlineIcon = (ImageView)findViewById(R.id.isFriend);
		changeHeadButton = (Button)findViewById(R.id.change_head) ;
		
		
	
		localAddr = PreferencesStore.getPreferenceString(
				"LOCAL_ADDR", null);
	
	
		loginState = (localAddr!=null && AdManager.getInstance().isOnline())?1:2;
		onlineIcon.setImageResource(loginState==1?R.drawable.isfriend:R.drawable.isfriend_unline);
		AdManager.getInstance().addStateListener(userListener);
		String name = PreferencesStore.getPreferenceString("name", null);
		String signature = PreferencesStore.getPreferenceString("signature", null);
		
		/*
		 * 将存储的图片显示设置
		 */
		String headPath = PreferencesStore.getPreferenceString(
				"USER_HEAD_PATH", null) ;
		// The head picture is decoded from the stored path. If the file is missing or unreadable,
		// decodeFile returns null and the layout's image stays.
		if(headPath != null){			
			Bitmap bitmap = BitmapFactory.decodeFile(PreferencesStore.getPreferenceString(
					"USER_HEAD_PATH", null));
			if(bitmap !=null){				
				headImage.setImageBitmap(bitmap);
			}
			
		}
		
		if(name!=null){
			
			nameEdit.setText(name);
		}
		if(signature!=null){
			signatureEdit.setText(signature);
		}
	
		settingSkin() ;
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();		
	}


	@Override
	protected void onStart() {
		super.onStart() ;
	}

	@Override
	protected void onRestart() {
		// Reapplies the skin when returning from another screen such as SkinActivity, where the
		// choice may have changed.
		settingSkin() ;
		super.onRestart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}



}
