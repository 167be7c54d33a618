package com.norravel.guagua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norravel.guagua.tool.AppUtils;
import com.norravel.guagua.tool.PreferencesStore;
import com.norravel.guagua.tool.ShareHelper;

import java.io.File;

//铃声管理
public class SelectRingsActivity extends Activity {
	
	private ImageView check1; //系统铃声
	private ImageView check2; //内置铃声
	private ImageView check3; //本地音乐
	MediaPlayer mediaPlayer;
	private TextView title, cText;
	int selectedRing;
	
	public static final String TAG = "SelectRingsActivity";
	public static final int TO_RINGS = 21;
	public static final int TO_MUSIC = 22;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.select_rings);
        init();
        skinUpdata();
    } 

    private void init() {
        check1 = (ImageView)findViewById(R.id.checked1);
        check2 = (ImageView)findViewById(R.id.checked2);
        check3 = (ImageView)findViewById(R.id.checked3);
        title = (TextView) findViewById(R.id.ring_select_title);
        cText = (TextView) findViewById(R.id.current_ring_name);
        cText.setText(String.format(resToString(R.string.current_ring_use_name), PreferencesStore.getRingName()));
        // RING_TYPE is 1 for a system ringtone, 2 for a built-in ring and 3 for local music,
        // defaulting to 2. Values written by saveRingParametric are always numeric, so parseInt
        // reads them.
        changeChecked(Integer.parseInt(PreferencesStore.getPreferenceString("RING_TYPE","2")));
    }
    
    private void changeSiteStatus(String s, String s1) {
        cText.setText(String.format(resToString(R.string.current_ring_use_name), s1));
    }
    
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.selector_rings_1:
        	// Any running preview is stopped before another chooser opens.
        	stopPlay();
            Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
            // Type 2 is RingtoneManager.TYPE_NOTIFICATION, so the picker lists notification
            // sounds. TO_RINGS and TO_MUSIC select the branch in onActivityResult.
            intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
            startActivityForResult(intent, SelectRingsActivity.TO_RINGS);
            break;
        case R.id.selector_rings_2:
        	stopPlay();
        	addDialog(this, R.string.app_rings, R.array.rings, "APP_RINGS");
            break;
        case R.id.selector_rings_3:
        	stopPlay();
        	Intent intent1 = new Intent("android.intent.action.GET_CONTENT");
            intent1.setType("audio/*");
            startActivityForResult(intent1, SelectRingsActivity.TO_MUSIC);
            break;  
        case R.id.selector_current:
        	stopPlay();
            play(PreferencesStore.getPreferenceString("RING_TYPE", "2"), PreferencesStore.getPreferenceString("RING_PATH", "0"));
    	break;
        }
    }
    
    /**
     * Only the built-in type stores a list index in RING_PATH. The other types store a URI string,
     * which parseInt cannot read, so they start the dialog at item 0.
     */
    private int getPosition(String s, int j ) {
        if( s != null && j == 2 )
        	return Integer.parseInt(s);
        return 0;
    }

    private void play(String s, String s1) {
        new RingPlayThread(this, s, s1).start();
    }

    private void stopPlay() {
        new RingStopThread(this).start();
    }

    final String resToString(int i) {
        return getResources().getText(i).toString();
    }
    
    /**
     * Preselects the saved built-in index, which is also selectedRing until another is tapped. The
     * positive button saves through RingSaveListener with the tag s.
     */
    public void addDialog(final Context context, int i, int j, final String s) {
        (new android.app.AlertDialog.Builder(context)).setTitle(i)
        		.setSingleChoiceItems(j, selectedRing = getPosition(PreferencesStore.getPreferenceString("RING_PATH", "0"), 
        				Integer.parseInt(PreferencesStore.getPreferenceString("RING_TYPE","2"))), new RingSelectListener(this, context))
             .setPositiveButton(R.string.positive, new RingSaveListener(this, context, s))
             .setNegativeButton(R.string.negative, new DismissNoOpListener(this))
             .show();
    }

    /**
     * Maps list index 0 to 8 to its name resource and stores the index itself as the path, always
     * with type 2. An index outside that range, or any other tag, saves a null name and path.
     */
    public void saveDialogPre(Context context, String s, int i) {
        String s1;
        String s2;
        s1 = null;
        s2 = null;
        if (s == "APP_RINGS") {
        	switch (i) {
            case 0:
            	 s1 = resToString(R.string.qingshuang);
            	 s2 = String.valueOf(i);
            	 break;
            case 1:
            	 s1 = resToString(R.string.lindong);
            	 s2 = String.valueOf(i);
            	 break;
            case 2:
            	 s1 = resToString(R.string.liti);
            	 s2 = String.valueOf(i);
            	 break;
            case 3:
            	 s1 = resToString(R.string.dianyin);
            	 s2 = String.valueOf(i);
            	 break;
            case 4:
            	 s1 = resToString(R.string.dingdong);
            	 s2 = String.valueOf(i);
            	 break;
            case 5:
            	 s1 = resToString(R.string.dingling);
            	 s2 = String.valueOf(i);
            	 break;
            case 6:
            	 s1 = resToString(R.string.fengsheng);
            	 s2 = String.valueOf(i);
            	 break;
            case 7:
            	 s1 = resToString(R.string.jiguang);
            	 s2 = String.valueOf(i);
            	 break;
            case 8:
            	 s1 = resToString(R.string.shuidi);
            	 s2 = String.valueOf(i);
            	 break;
        
        	}
        }	
        saveRingParametric(s1, s2, 2);
    }

    /**
     * Name, path and type are written together so RING_PATH always has the format that RING_TYPE
     * implies, which getPosition relies on.
     */
    private void saveRingParametric(String s, String s1, int i) {
        PreferencesStore.putPreference("RING_NAME", s);
        PreferencesStore.putPreference("RING_PATH", s1);
        PreferencesStore.putPreference("RING_TYPE", String.valueOf(i));
        changeChecked(i);
        changeSiteStatus("APP_RINGS", s);
    }

    /**
     * Shows exactly one check mark for types 1 to 3. Any other value leaves the marks unchanged.
     */
    final void changeChecked(int i){
    	switch (i) {
    	case 1:
    		check1.setVisibility(ImageView.VISIBLE);
            check2.setVisibility(ImageView.INVISIBLE);
            check3.setVisibility(ImageView.INVISIBLE);
            break;
    	case 2:
            check1.setVisibility(ImageView.INVISIBLE);
            check2.setVisibility(ImageView.VISIBLE);
            check3.setVisibility(ImageView.INVISIBLE);
            break;
    	case 3:
    		check1.setVisibility(ImageView.INVISIBLE);
            check2.setVisibility(ImageView.INVISIBLE);
            check3.setVisibility(ImageView.VISIBLE);
            break;
    	
       }
    }

    protected void onActivityResult(int i, int j, Intent intent) {
        switch (j) {
        default:
            break;
        // Only RESULT_OK saves anything. This case then falls through to case 0, which only
        // breaks.
        case -1: 
        	if(i == SelectRingsActivity.TO_RINGS){
        		Uri uri = (Uri)intent.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
        		// The picker's silent entry gives no URI; the ring then stays as it was.
        		if (uri == null)
        			break;
                String s = RingtoneManager.getRingtone(this, uri).getTitle(this);
                // The URI string becomes the path with type 1, so getPosition will not parse it.
                saveRingParametric(s, uri.toString(), 1);
        	}
            if(i == SelectRingsActivity.TO_MUSIC) {
                Uri uri1 = intent.getData();
                // Accepted only when the extension's MIME type begins with "audio", e.g. "mp3"
                // gives "audio/mpeg". An unknown extension gives null and is rejected with a
                // toast.
                String s1 = (new File(AppUtils.getPathFromUri(this, uri1))).getName();
                String s2 = ShareHelper.getFileExtension(s1);
                String s3 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(s2);
                if(s3 != null && s3.startsWith("audio")) {
                    saveRingParametric(s1, uri1.toString(), 3);
                } else {
                    Toast toast = Toast.makeText(this, R.string.select_audio_waring, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        	
        case 0: 
            break;
        }
    }

    private void skinUpdata() {
        int i = PreferencesStore.getSkinSelectItem();
        
        if (i == 0)
            title.setBackgroundResource(R.drawable.bar_top);
        else{
        	if (i == 1)
                title.setBackgroundResource(R.drawable.bar_top_i);
            else
                title.setBackgroundResource(R.drawable.bar_top_ii);
        }
    }
    /**
     * Reapplies the title skin so a choice changed while stopped shows on return.
     */
    protected void onRestart() {
        skinUpdata();
        super.onRestart();
    }

    protected void onPause() {
        // Stops any preview so it does not keep playing after the screen is left.
        stopPlay();
        super.onPause();
        
    }

}
