/*
 * Lets the user choose the notification ring from three sources: the system ringtone picker (type
 * 1), a built-in list (type 2), or an audio file from another app (type 3). The choice is stored
 * in PreferencesStore as RING_NAME, RING_PATH and RING_TYPE. saveRingParametric writes all three
 * keys, moves the check mark and updates the current-ring label. The two pickers report back
 * through onActivityResult under TO_RINGS or TO_MUSIC, and saveDialogPre maps a built-in index to
 * its name. Playback runs on a RingPlayThread, and a RingStopThread stops it before each choice
 * and on pause.
 */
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
import android.view.Window;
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
	
	private ImageView systemRingMark; //系统铃声
	private ImageView builtInRingMark; //内置铃声
	private ImageView localMusicMark; //本地音乐
	MediaPlayer mediaPlayer;
	private TextView title, currentRingText;
	/**
	 * Index of the built-in entry shown as chosen; addDialog sets it when the dialog opens.
	 */
	int selectedRing;
	
	public static final String TAG = "SelectRingsActivity";
	/**
	 * Request codes that onActivityResult uses to tell the two pickers apart.
	 */
	public static final int TO_RINGS = 21;
	public static final int TO_MUSIC = 22;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_rings);
        init();
        skinUpdata();
    } 

    private void init() {
        systemRingMark = (ImageView)findViewById(R.id.checked1);
        builtInRingMark = (ImageView)findViewById(R.id.checked2);
        localMusicMark = (ImageView)findViewById(R.id.checked3);
        title = (TextView) findViewById(R.id.ring_select_title);
        currentRingText = (TextView) findViewById(R.id.current_ring_name);
        // Shows the saved ring name through the current_ring_use_name format.
        currentRingText.setText(String.format(resToString(R.string.current_ring_use_name), PreferencesStore.getRingName()));
        // With nothing saved, the type defaults to "2" and the built-in mark shows. A stored type
        // that is not an integer makes parseInt throw.
        changeChecked(Integer.parseInt(PreferencesStore.getPreferenceString("RING_TYPE","2")));
    }
    
    private void changeSiteStatus(String preName, String ringName) {
        currentRingText.setText(String.format(resToString(R.string.current_ring_use_name), ringName));
    }
    
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.selector_rings_1:
        	stopPlay();
            Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
            // Limits the system picker to notification sounds; the picked URI arrives under
            // TO_RINGS.
            intent.putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_NOTIFICATION);
            startActivityForResult(intent, SelectRingsActivity.TO_RINGS);
            break;
        case R.id.selector_rings_2:
        	stopPlay();
        	addDialog(this, R.string.app_rings, R.array.rings, "APP_RINGS");
            break;
        case R.id.selector_rings_3:
        	stopPlay();
        	Intent musicIntent = new Intent("android.intent.action.GET_CONTENT");
            // Any app that answers may return any content, so onActivityResult still checks the
            // file's MIME type.
            musicIntent.setType("audio/*");
            startActivityForResult(musicIntent, SelectRingsActivity.TO_MUSIC);
            break;  
        case R.id.selector_current:
        	stopPlay();
            // Plays whatever is saved. The defaults "2" and "0" mean the first built-in ring.
            play(PreferencesStore.getPreferenceString("RING_TYPE", "2"), PreferencesStore.getPreferenceString("RING_PATH", "0"));
    	break;
        }
    }
    
    /**
     * Only a built-in ring keeps an index in its path. Type 1 or 3 paths are URIs, so they give 0
     * and the dialog preselects the first entry. A type 2 path that is not numeric makes parseInt
     * throw.
     */
    private int getPosition(String ringPath, int ringType ) {
        if( ringPath != null && ringType == 2 )
        	return Integer.parseInt(ringPath);
        return 0;
    }

    private void play(String ringType, String ringData) {
        // Each call starts a new thread, so playback never blocks the UI thread.
        new RingPlayThread(this, ringType, ringData).start();
    }

    private void stopPlay() {
        new RingStopThread(this).start();
    }

    /**
     * Reads a string resource as plain text, dropping any styling.
     */
    final String resToString(int i) {
        return getResources().getText(i).toString();
    }
    
    /**
     * Preselects the saved built-in index, which is also selectedRing until another is tapped. The
     * positive button saves through RingSaveListener with the tag preName.
     */
    public void addDialog(final Context context, int title, int itemArray, final String preName) {
        (new android.app.AlertDialog.Builder(context)).setTitle(title)
        		.setSingleChoiceItems(itemArray, selectedRing = getPosition(PreferencesStore.getPreferenceString("RING_PATH", "0"), 
        				Integer.parseInt(PreferencesStore.getPreferenceString("RING_TYPE","2"))), new RingSelectListener(this, context))
             .setPositiveButton(R.string.positive, new RingSaveListener(this, context, preName))
             .setNegativeButton(R.string.negative, new DismissNoOpListener(this))
             .show();
    }

    public void saveDialogPre(Context context, String preName, int which) {
        String ringName;
        String ringPath;
        ringName = null;
        ringPath = null;
        // Maps which 0 to 8 to a resource name, with the index itself as the path; for example, 3
        // gives dianyin and path "3". Any other which, or another preName, leaves both null, and
        // they are saved that way.
        if (preName == "APP_RINGS") {
        	switch (which) {
            case 0:
            	 ringName = resToString(R.string.qingshuang);
            	 ringPath = String.valueOf(which);
            	 break;
            case 1:
            	 ringName = resToString(R.string.lindong);
            	 ringPath = String.valueOf(which);
            	 break;
            case 2:
            	 ringName = resToString(R.string.liti);
            	 ringPath = String.valueOf(which);
            	 break;
            case 3:
            	 ringName = resToString(R.string.dianyin);
            	 ringPath = String.valueOf(which);
            	 break;
            case 4:
            	 ringName = resToString(R.string.dingdong);
            	 ringPath = String.valueOf(which);
            	 break;
            case 5:
            	 ringName = resToString(R.string.dingling);
            	 ringPath = String.valueOf(which);
            	 break;
            case 6:
            	 ringName = resToString(R.string.fengsheng);
            	 ringPath = String.valueOf(which);
            	 break;
            case 7:
            	 ringName = resToString(R.string.jiguang);
            	 ringPath = String.valueOf(which);
            	 break;
            case 8:
            	 ringName = resToString(R.string.shuidi);
            	 ringPath = String.valueOf(which);
            	 break;
        
        	}
        }	
        // The type is always 2, since only built-in entries reach this method.
        saveRingParametric(ringName, ringPath, 2);
    }

    /**
     * The type is stored as a string, so every reader parses it back with parseInt.
     */
    private void saveRingParametric(String ringName, String ringPath, int ringType) {
        PreferencesStore.putPreference("RING_NAME", ringName);
        PreferencesStore.putPreference("RING_PATH", ringPath);
        PreferencesStore.putPreference("RING_TYPE", String.valueOf(ringType));
        changeChecked(ringType);
        changeSiteStatus("APP_RINGS", ringName);
    }

    /**
     * A type other than 1, 2 or 3 leaves the marks unchanged.
     */
    final void changeChecked(int ringType){
    	switch (ringType) {
    	case 1:
    		systemRingMark.setVisibility(ImageView.VISIBLE);
            builtInRingMark.setVisibility(ImageView.INVISIBLE);
            localMusicMark.setVisibility(ImageView.INVISIBLE);
            break;
    	case 2:
            systemRingMark.setVisibility(ImageView.INVISIBLE);
            builtInRingMark.setVisibility(ImageView.VISIBLE);
            localMusicMark.setVisibility(ImageView.INVISIBLE);
            break;
    	case 3:
    		systemRingMark.setVisibility(ImageView.INVISIBLE);
            builtInRingMark.setVisibility(ImageView.INVISIBLE);
            localMusicMark.setVisibility(ImageView.VISIBLE);
            break;
    	
       }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        default:
            break;
        // Only RESULT_OK saves anything. This case then falls through to case RESULT_CANCELED, which only
        // breaks.
        case RESULT_OK: 
        	if(requestCode == SelectRingsActivity.TO_RINGS){
        		Uri uri = (Uri)data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
        		// The picker's silent entry gives no URI; the ring then stays as it was.
        		if (uri == null)
        			break;
                // The ringtone's own title becomes the saved name, and the URI string becomes the
                // path.
                String ringName = RingtoneManager.getRingtone(this, uri).getTitle(this);
                saveRingParametric(ringName, uri.toString(), 1);
        	}
            if(requestCode == SelectRingsActivity.TO_MUSIC) {
                Uri musicUri = data.getData();
                // The file name's extension is turned into a MIME type. For example, "song.mp3"
                // gives audio/mpeg and is accepted, while "pic.jpg" gives image/jpeg and shows the
                // warning.
                String fileName = (new File(AppUtils.getPathFromUri(this, musicUri))).getName();
                String extension = ShareHelper.getFileExtension(fileName);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if(mimeType != null && mimeType.startsWith("audio")) {
                    // The content URI is saved as the path, and the bare file name as the ring
                    // name.
                    saveRingParametric(fileName, musicUri.toString(), 3);
                } else {
                    Toast.makeText(this, R.string.select_audio_waring, Toast.LENGTH_LONG).show();
                }
            }
        	
        case RESULT_CANCELED: 
            break;
        }
    }

    /**
     * Skin 0 uses bar_top, 1 uses bar_top_i, and any other value uses bar_top_ii.
     */
    private void skinUpdata() {
        int skin = PreferencesStore.getSkinSelectItem();
        
        if (skin == 0)
            title.setBackgroundResource(R.drawable.bar_top);
        else{
        	if (skin == 1)
                title.setBackgroundResource(R.drawable.bar_top_i);
            else
                title.setBackgroundResource(R.drawable.bar_top_ii);
        }
    }
    protected void onRestart() {
        skinUpdata();
        super.onRestart();
    }

    /**
     * Stops any playing preview whenever the screen leaves the foreground.
     */
    protected void onPause() {
        stopPlay();
        super.onPause();
        
    }

}
