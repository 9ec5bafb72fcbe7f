/*
 * Plays bundled video clips full screen and lets the user send the chosen one to another app.
 * onCreate does all the setup: it loads the layout, starts the default clip, makes eight image
 * buttons each load a different raw clip into the VideoView, and wires a send button. The field
 * currentIdVideo is shared by all handlers; while it still holds the default clip's id it means
 * nothing has been picked. Sending reads the chosen raw resource into memory, writes it to a file
 * on external storage and passes that file's URI in an ACTION_SEND intent.
 */
package it.belvivo.newarrival.mms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	String AppName;
	VideoView videoView;
	/**
	 * Kept so the anonymous listeners can pass the activity as a dialog context, since inside them
	 * this refers to the listener object.
	 */
	Activity activity = this;
	/**
	 * Raw resource id of the clip loaded in the VideoView; while it equals R.raw.video0 no clip
	 * has been picked, which makes the send button only show an alert and makes the completion
	 * handler just pause.
	 */
	int currentIdVideo; // Initialized when the application starts...
	
	
	
	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppName=getString(R.string.app_name); 
		
		// Requesting to turn the title OFF the application, as well the notification bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		// Both window calls come before setContentView, because a window feature must be requested
		// before content is added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
		
		// Here we load the XML layout and render it to the screen
	    setContentView(R.layout.my_relative1);
	    
	 
	    /**
	     * MOVIE
	     */
	    	    
	    // Getting the path of the videos we are going to play and pointing it to videoView
	    videoView = findViewById(R.id.VideoView); 
	    MediaController mediaController =  new MediaController(this);
        mediaController.setAnchorView(videoView);
        
        // Default video
        currentIdVideo = R.raw.video0;
        Uri video = Uri.parse("android.resource://"+getPackageName()+"/"+currentIdVideo);	   
        
        // Stop video to be auto controlled 
	    videoView.setMediaController(null);
	    
	    // add the video uri to VideoView object
	    videoView.setVideoURI(video);
	    
	    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	Log.d("onCompletion", "");
            	// The default clip simply stays paused when it ends.
            	if (currentIdVideo == R.raw.video0){
            		videoView.pause();
            	} else {
            		// For a picked clip playback is started again and paused after 100 ms; the
            		// sleep blocks whichever thread delivers this callback for that time.
            		videoView.start();
            		
            		try
            		{
            		    Thread.sleep(100);
            		}
            		catch(InterruptedException ex)
            		{
            		    ex.printStackTrace();
            		}
            		
            		videoView.pause();
            	}
            }
        });
	    
	    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
            	Log.d("onPrepared: ", ""+mp.getCurrentPosition());
            }
        });
	    
	    
	    
		// Display an error alert if no SD card is mounted
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			// The alert does not halt onCreate, so playback and all listeners are still set up;
			// only pressing OK finishes the activity.
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setMessage("Sorry, an SD card is mandatory!");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			
			alertDialog.setIcon(R.drawable.icon);
			alertDialog.show();
		}
	    
	    
	    videoView.start();
	    
	    
	    List<Integer> idButtonList = new ArrayList<Integer>();
	    idButtonList.add(R.id.Button01);
	    idButtonList.add(R.id.Button02);
	    idButtonList.add(R.id.Button03);
	    idButtonList.add(R.id.Button04);
	    idButtonList.add(R.id.Button05);
	    idButtonList.add(R.id.Button06);
	    idButtonList.add(R.id.Button07);
	    idButtonList.add(R.id.Button08);
	    
	    
	    
	    
	    
		// id is final so the anonymous listener can capture it, and it is used only in the log
		// line.
		for (final Integer id: idButtonList){	
			ImageButton mainButton = findViewById(id);
			mainButton.setOnClickListener
		    (
		    	new View.OnClickListener()
		    	{	        	
		    		@Override
		    		public void onClick(View v)
		    		{  
		    			Log.d("onClick: ",v.getId()+" - "+id.toString());
		    			
		    			// Button0N plays video N
		    			currentIdVideo = (v.getId() - R.id.Button01)+R.raw.video1;
		    			
		    			// currentIdVideo comes from the button's offset from Button01, so Button03
		    			// gives offset 2 and video1 + 2; this reaches the matching clip only if
		    			// the button ids and the raw video ids are each consecutive and in the
		    			// same order.
		    			Uri video = Uri.parse("android.resource://"+getPackageName()+"/"+currentIdVideo);

		    			videoView.setMediaController(null);
					    
					    // add the video uri to VideoView object
					    videoView.setVideoURI(video);
		    			
		    			// Every click loads the new URI and plays that clip from its start.
		    			videoView.start();
		    		}
		    	}
		    ); 
		 }
		
		
		
		 
		/**
		 * SEND, with Intent, the selected video as an attachment
		 */
		Button buttonSendSms_intent = findViewById(R.id.sendsms_intent);
		buttonSendSms_intent.setOnClickListener 
		( 
			new View.OnClickListener() 
		    {
		        public void onClick(View v) 
		        {		  
		            
		        	// The default clip counts as no selection, so only an alert is shown, and its
		        	// OK button just closes it.
		        	if (currentIdVideo == R.raw.video0){
		        		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
						alertDialog.setMessage("Please, select a video before to send message!");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						
						alertDialog.setIcon(R.drawable.icon);
						alertDialog.show();    	
		        	} else {
		        	
			        	Intent intent = new Intent(android.content.Intent.ACTION_SEND);			        
			        	byte[] buffer = null;
			        	
		        		// The whole clip is read into memory before it is written out, so memory
		        		// use grows with the clip's size.
		        		InputStream fIn = getBaseContext().getResources().openRawResource(currentIdVideo);
			            
			        	int size=0;
			            
			                try {
			                    // size only presizes the output buffer, and the loop below keeps
			                    // reading until read returns -1.
			                    size = fIn.available();
			                    // available() is only an estimate and read() may return fewer bytes, so read
			                    // until the end of the stream.
			                    ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
			                    byte[] chunk = new byte[8192];
			                    for (int n; (n = fIn.read(chunk)) != -1; )
			                    	bytes.write(chunk, 0, n);
			                    buffer = bytes.toByteArray();
			                    fIn.close();
			                    
			                } catch (IOException e) {                                
			                    Log.e("Manage Buffer: ", e.getMessage());
			                    // On a read error the send is dropped before any file is written
			                    // or any intent is started.
			                    return;
			                }        
		            
		                // Copy the video to external storage so it can be attached
		                String path = Environment.getExternalStorageDirectory().toString()+
		    	        		"/tempAppMMS/";	
		                
		                String filename = "video.3gp";
		                
		                Log.d("path+filename", path+filename);
		                		                
		                // mkdirs creates the folder and any missing parent folders when the folder
		                // does not yet exist.
		                boolean exists = (new File(path)).exists();
		                if (!exists)
		                	(new File(path)).mkdirs();
		                
		                
		                try {
		                	// Each send overwrites the same video.3gp file, so it holds only the
		                	// most recently sent clip.
		                	FileOutputStream save = new FileOutputStream(path+filename);    
		                	try {
		                	    save.write(buffer);
		                	    save.flush();
		                	} finally {
		                	    // The finally block closes the stream even when the write fails,
		                	    // and both catch blocks then log the error and drop the send.
		                	    save.close();
		                	}
		                } catch (FileNotFoundException e) {
		                	Log.e("FileNotFoundException", e.getMessage());
		                	return;
		                } catch (IOException e) {
		                   Log.d("FileOutputStream", e.getMessage());
		                   return;
		                }
		                
		                                            
		                // The receiving app reads the attachment from this file URI through
		                // EXTRA_STREAM, so the copy must already be fully written.
		                Uri uri = Uri.parse("file:///"+path+filename);
		                
		                intent.putExtra(Intent.EXTRA_STREAM, uri); 
		                
		                intent.setType("video/mp4");
		                // setType replaces the type set before, so the intent is sent with
		                // video/3gp.
		                intent.setType("video/3gp");
		                        
			            // startActivity returns without waiting for the receiving app to read the
			            // file.
			            startActivity(intent); 
		                
			            new File(path+filename).deleteOnExit();
		            }
		        }
		   	}
		);   
		
		
	}
	
	
	/**
	 * onResume 
	 */
	@Override
	protected void onResume() {
	   super.onResume();
	   
	   
	}
		
	/**
	 * onPause 
	 */
	@Override
	protected void onPause() {
	   super.onPause();
	   
	   // The null check avoids a crash if videoView was never assigned, and pausing stops playback
	   // while the activity is hidden.
	   if(videoView!=null) {
		   videoView.pause();
       }
	}
	

	/**
	 * onWindowFocusChanged 
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
	}
}
