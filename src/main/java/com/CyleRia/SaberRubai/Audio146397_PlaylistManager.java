/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD reads a serialized
 * playlist from internal storage and accepts it only within a maximum age. EXPAND rebuilds the
 * current playlist with tracks from string-array resources and can save it afterwards, and SAVE
 * writes the current playlist to a file. Results go into a static current playlist and are
 * announced by broadcasts, and every status change is committed to private shared preferences so
 * the static helpers can report progress without an instance. CANCEL is acted on in onStartCommand
 * on the main thread through volatile fields that the worker and onDestroy then read.
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio146397_PlaylistManager extends  IntentService 
{

// ------ Data members ------

   private static     Playlist  currentPlaylist;
   /**
    * Job last created by loadPlaylist or savePlaylist; volatile because onStartCommand and
    * onDestroy run on the main thread and mark it cancelled while the worker thread may be using
    * it.
    */
   private  volatile  PlaylistStorage           storage;
   private  volatile  PlaylistStatus            status    = PlaylistStatus.UNKNOWN;
   private  volatile  PlaylistExpander          expander;
   /**
    * Set by a CANCEL intent and never cleared in this class, so every later LOAD or EXPAND handled
    * by the same instance reports itself cancelled.
    */
   private  volatile  boolean   cancelled;


// ------ Constructors ------

   public Audio146397_PlaylistManager() 
   {
      // The name passed to IntentService labels its worker thread.
      super ("Audio146397_PlaylistManager");

   }


// ------ Static Utility Methods ------

   static   Playlist    getCurrentPlaylist() 
   {
      // Null until something has called setCurrentPlaylist in this process.
      return currentPlaylist;   
   }      
   

   /**
    * Returns a playlist only when the file loaded and is within maxAgeMillis. Otherwise it returns
    * null with status NOT_FOUND, STALE or ERROR_LOADING. After a cancelled storage job,
    * the status stays LOADING as the caller set it.
    */
   private Playlist loadPlaylist (final String filename, final long maxAgeMillis) 
   {
      
   // Load a playlist from internal file storage.
   
      Playlist       playlist    = null;
      long           currentTime = 0L;
      
      // A new storage object per load; putting it in the field before load starts lets a CANCEL
      // arriving during the load mark this object.
      storage     = new PlaylistStorage();
      
      if (storage != null) try 
      {   
         currentTime = System.currentTimeMillis();
         storage.load(this, filename);
         
         // Checks run in order: cancellation, failure, then age. Example: currentTime 1,000,000
         // and timestamp 940,000 give an age of 60,000 ms, FRESH under the default 86,400,000 ms
         // limit; a timestamp of 1,050,000 gives -50,000 and STALE; maxAgeMillis of 0 or below
         // accepts any age.
         if (storage.isCancelled()) 
             ; // The job was cancelled; the status stays as it is.
         else if (storage.hasFailed())
             this.setStatus(PlaylistStatus.ERROR_LOADING);
         else if (maxAgeMillis <= 0L 
              || ((currentTime - storage.timestamp) >= 0L && (currentTime - storage.timestamp) <= maxAgeMillis)) 
              {
                 // The playlist is fetched only after the age check passes, so a stale file never
                 // becomes the result.
                 playlist = storage.getPlaylist(this);
                 this.setStatus(PlaylistStatus.FRESH);        // File is not older than the maximum age.
              }    
         else this.setStatus(PlaylistStatus.STALE);           // File is too old, or its timestamp lies in the future.
      }     
      catch (FileNotFoundException exnf) 
      {
         // A missing file is kept apart from other I/O errors, so receivers of PLAYLIST_NOT_LOADED
         // can tell NOT_FOUND from ERROR_LOADING.
         this.setStatus(PlaylistStatus.NOT_FOUND);
      }      
      catch (IOException exio) 
      {
         exio.printStackTrace();
         this.setStatus(PlaylistStatus.ERROR_LOADING);
      }  
      
      // Non-null only in the FRESH case.
      return playlist;            
   }


   static   PlaylistStatus    readStatus (final ContextWrapper ctxWrapper)
   {
   // Statically read the status property from the shared preferences object.
   // This can be used at any time to get the status, even when no PlaylistManager object
   // has been instantiated yet.
   
      PlaylistStatus  statusRead = PlaylistStatus.UNKNOWN;
      // The preference file name must match the one in setStatus, or this reads a different file
      // and returns UNKNOWN.
      SharedPreferences  sharedPrefs = ctxWrapper.getSharedPreferences("com.CyleRia.SaberRubai.Audio146397.PlaylistManager", Context.MODE_PRIVATE);
      
      // Without a stored STATUS key, as before any job has run, the result stays UNKNOWN;
      // otherwise the stored enum name is turned back into a status by valueOf.
      if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
         statusRead = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", 
                                                                   PlaylistStatus.UNKNOWN.name()));
      return statusRead;                                                                   
   }


   /**
    * Accepts null; a null current playlist makes the next EXPAND report ERROR_EXPANDING and the
    * next SAVE report ERROR_SAVING.
    */
   static   void  setCurrentPlaylist (final Playlist  playlist)
   {
      currentPlaylist = playlist;   
   }   
  

   private void savePlaylist (final Playlist  playlist, final String filename) 
   {
      boolean  success = false;
      
      // A missing playlist or a null or empty filename skips storage and falls to the ERROR_SAVING
      // branch below.
      if (playlist != null && filename != null && !"".equals(filename)) 
      {
      // Store (only) the current playlist to internal file storage.
      
         this.setStatus(PlaylistStatus.SAVING);
         // Replaces the storage field, so a CANCEL now marks this save job, while onDestroy leaves
         // it alone as long as the status is SAVING.
         storage     = new PlaylistStorage( playlist );
   
         if (storage != null) try 
         {      
            storage.save( this, filename );
            // SAVED is committed before the broadcast, so a receiver calling readStatus already
            // sees it.
            this.setStatus(PlaylistStatus.SAVED);
                                                   // Broadcast a notice that the playlist
            Intent broadcastIntent = new Intent(); // was successfully saved to storage.
            broadcastIntent.setAction( "com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);            
            // Reached only when save returns without throwing; an IOException leaves success
            // false.
            success = true;
         }
         catch (IOException exio) 
         {
            exio.printStackTrace();
         }         
      }
            
      if (!success) 
      {
         // Status set before broadcastError, which copies the current field into its STATUS extra.
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         this.broadcastError(filename, null);
      }   
   }


   private void setStatus (final PlaylistStatus newStatus)
   {
   // Set the current status of playlist processing (loading, saving, expanding)
   // and store it in the shared preferences.
   
      SharedPreferences       sharedPrefs = null;
      
      // The field is updated first, so broadcastError, which reads the field, agrees with what is
      // persisted.
      this.status = newStatus;
      sharedPrefs = this.getSharedPreferences("com.CyleRia.SaberRubai.Audio146397.PlaylistManager", Context.MODE_PRIVATE);
      
      if (sharedPrefs != null) 
      {
         SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

         if (prefsEditor != null) 
         {
            prefsEditor.putString("STATUS", newStatus.name());
            // commit writes synchronously, so the new status is readable through readStatus as
            // soon as setStatus returns.
            prefsEditor.commit();         
         }                  
      }      
   }  
   
   
   /**
    * A null filename or ID is left out of the intent; LOAD failures pass the filename, EXPAND
    * failures the old playlist ID or nothing.
    */
   private void broadcastError (final String filename, final String playlistID) 
   {
   // Broadcast an error notice that a job failed.
      
      Intent broadcastIntent = new Intent();     
      
      broadcastIntent.setAction( "com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.ERROR" );
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries whatever status the field holds at call time, so each caller sets the status
      // first.
      broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", this.status.name());
     
      if (filename != null) 
         broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename); 
      if (playlistID != null)
         broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistID); 

      sendBroadcast(broadcastIntent);      
   }
   
   
   /**
    * Reads the persisted status, so any component with a context can ask, whether or not the
    * service is running.
    */
   static   boolean isExpanding (final ContextWrapper ctxWrapper) 
   {
      boolean expanding = false;
      
      if (readStatus(ctxWrapper) == PlaylistStatus.EXPANDING)
         expanding = true;
      return expanding;
   }   


   static   boolean isLoadingOrExpanding (final ContextWrapper ctxWrapper) 
   {
      boolean loadingOrExpanding = false;
      
      // Read once so both comparisons test the same value.
      PlaylistStatus status = readStatus(ctxWrapper);
      
      if (status == PlaylistStatus.LOADING 
      ||  status == PlaylistStatus.EXPANDING )
         loadingOrExpanding = true;
      return loadingOrExpanding;
   }


   /**
    * A SAVE job sets SAVING before savePlaylist checks its arguments, so this is briefly true even
    * for a save that is then rejected.
    */
   static   boolean isSavingOrExpanding (final ContextWrapper ctxWrapper) 
   {
      boolean savingOrExpanding = false;
      
      PlaylistStatus status = readStatus(ctxWrapper);
      
      if (status == PlaylistStatus.SAVING 
      ||  status == PlaylistStatus.EXPANDING )
         savingOrExpanding = true;
      return savingOrExpanding;
   }



// ------ IntentService Lifecycle Methods ------
 
   @Override
   public void onCreate() 
   {
      super.onCreate();
   }

   @Override
   public void onDestroy() 
   {
      // The status is the only thing telling a load job from a save job here, since both use the
      // same storage field.
      if (this.status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
         storage.state = JobState.CANCELLED; // Cancel only a loading job here; don't interrupt a storage save job.
      if (expander != null && (expander.isPending() || expander.isRunning()))
         expander.cancel();
         
      super.onDestroy();
   }

	@Override
	protected void onHandleIntent (Intent intent) 
	{
	   // Locals for all three job kinds; each branch uses only some of them.
	   String         action   = null;
	   Playlist       loaded   = null,
	                  expanded = null, 
	                  previous = null;
	   String         filename = null,
	                  previousPlaylistID = null;
	   long           maxAge   = 0L;
	   Resources      resources = null;
	   boolean        saveAfter = false;
	   int            filesResID = 0, 
	                  titlesResID = 0, 
	                  descrResID = 0, 
	                  trackTypesResID = 0;
      String[]       filenames = null, 
                     titles = null, 
                     descriptions = null, 
                     trackBaseTypes = null;
	   
	   if (intent != null) 
	   {
		   action = intent.getAction();
		   
		   // Intents whose action matches none of the four strings fall through every branch and
		   // do nothing.
		   if ("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.action.LOAD".equals( action )) 
		   {
		      // LOADING is committed before the filename is checked, so readers see it briefly
		      // even for an intent without one.
		      this.setStatus(PlaylistStatus.LOADING);
		      
		      filename  = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
		      // A missing extra means 86,400,000 ms (24 hours); zero or less turns off the age
		      // limit in loadPlaylist.
		      maxAge    = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 
		                                      86400000L);
		      if (filename == null || "".equals(filename)) 
		      {
		         this.setStatus(PlaylistStatus.ERROR_LOADING);
		         this.broadcastError(filename, null);
		      }
		      else 
            {                                  // Try to load the serialized playlist
		         // Leaves the status at FRESH, STALE, NOT_FOUND or ERROR_LOADING, or at LOADING if
		         // the storage job was cancelled.
		         loaded = loadPlaylist( filename, maxAge ); // from internal file storage.
		         
		         // Any one of the three signals is enough; the load result is then dropped, even a
		         // loaded playlist, and CANCELLED_LOADING replaces the status loadPlaylist set.
		         if (cancelled || (storage != null && storage.isCancelled()) 
		                       || (expander != null && expander.isCancelled()) ) 
	            {
	               this.setStatus(PlaylistStatus.CANCELLED_LOADING);
	               this.broadcastError(filename, null);
	            }
	            else
               {
               // The job wasn't cancelled when we last checked.
               // Either we have a playlist or not; process accordingly.
               
	               if (loaded != null) 
	               {
                                             // We were able to load a playlist from storage.
                   if (loaded != null) 
                   {                          // Broadcast a notice with the filename.
                      Intent broadcastIntent = new Intent();	         
                      broadcastIntent.setAction( "com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                      // Stored before sendBroadcast, so a receiver of PLAYLIST_LOADED finds it
                      // through getCurrentPlaylist.
                      Audio146397_PlaylistManager.setCurrentPlaylist(loaded);
                      broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                      sendBroadcast(broadcastIntent);
                   }                 
		               }               // We were not able to load the serialized playlist.
		               else            
		               {               // Broadcast a notice with the status and filename.
		                  // The current playlist is left as it was when loading fails.
		                  Intent broadcastIntent = new Intent();
		                  broadcastIntent.setAction( "com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
		                  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                  // Carries whatever status loadPlaylist left: NOT_FOUND, STALE,
		                  // or ERROR_LOADING.
		                  broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", 
		                                           this.status.name() );
                     broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
		                  sendBroadcast(broadcastIntent);
		               }             
		            }
		         }
		      } 
		   else if ("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.action.EXPAND".equals( action )) 
		   {
		      // Committed before any other step, so the static helpers report EXPANDING for the
		      // whole job.
		      this.setStatus(PlaylistStatus.EXPANDING);
		                     // Try to expand the current playlist. Get the expander ready.
		      previous = this.currentPlaylist;

		      if (previous != null) 
		      {
   		      // Kept so the error broadcasts below can name the playlist even when no expanded one
   		      // exists.
   		      previousPlaylistID = previous.getId();

		         // Each resource ID is 0 when its extra is missing.
		         filesResID     = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
		         titlesResID    = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
		         descrResID     = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		         trackTypesResID= intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		         filename       = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
		         // True only when SAVE_AFTER_EXPANDING is true and the filename is not empty; a
		         // null filename still passes, and savePlaylist then reports ERROR_SAVING.
		         saveAfter      = ("".equals(filename) || !intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) 
		                        ? false : true;
		         // Checked once before building; a CANCEL arriving later is seen only through
		         // expander.isCancelled below.
		         if (this.cancelled) 
		         {
		            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            this.broadcastError(null, previous.getId());
		         } 
   		      else if (previous != null && (resources = this.getResources()) != null) 
   		      {
      		     // Put in the field before the build, so a CANCEL during the build reaches it
      		     // through onStartCommand.
      		     expander = new PlaylistExpander( previous.getId(), previous.getName() );
      		     
      		     if (expander != null) 
      		     {
                filenames = resources.getStringArray(filesResID);
                titles    = resources.getStringArray(titlesResID);
                descriptions = resources.getStringArray(descrResID);
                trackBaseTypes = resources.getStringArray(trackTypesResID);                 		     
      		        // The new playlist takes source, play order and repeat mode from the current
      		        // one before the resource tracks are added.
      		        expanded  = expander
      		                       .setSource(previous.getSource())
      		                       .setPlayOrder(previous.getPlayOrder())
      		                       .setRepeatMode(previous.getRepeatMode())
      		                       .addTracks(filenames, titles, descriptions, trackBaseTypes)
      		                       .build();
      		     }
   		      }                                  // And now either we have an expanded 
		         // Stops a second error broadcast after the early cancellation above; it works
		         // because setStatus stored CANCELLED_EXPANDING in the field.
		         if (this.status == PlaylistStatus.CANCELLED_EXPANDING) 
		            ; // The cancellation was already reported above.
		         else if (expander != null && expander.isCancelled()) 
	            {                                  // playlist, or not. Process accordingly.
	               this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	               this.broadcastError(null, previousPlaylistID);
	            }
	            else if (expanded != null) 
               {
                  this.setStatus(PlaylistStatus.EXPANDED);  
                  if (expanded != null) 
                  {                          // Broadcast a notice with the playlist ID.
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction( "com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // Replaces the current playlist before broadcasting, so a later EXPAND or
                     // SAVE works on the expanded one.
                     Audio146397_PlaylistManager.setCurrentPlaylist(expanded);
                     broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                     sendBroadcast(broadcastIntent);                     
                  }                                  
                  // Runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED first,
                  // then PLAYLIST_SAVED or ERROR, and the status moves on to SAVED or
                  // ERROR_SAVING.
                  if (saveAfter) 
                     this.savePlaylist(expanded, filename);
               }	            
               else
               {
                  // A null build result with no cancellation is an expansion error.
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, previousPlaylistID);
               }
		      }                                    // The previous playlist was null.
		      else                                 // We have no hope of expanding it.
		      {
		         // Neither a filename nor an ID is known here, so the broadcast carries only the
		         // status.
		         this.setStatus(PlaylistStatus.ERROR_EXPANDING);
		         this.broadcastError(null, null);
		      }			   
		   }
			else if ("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.action.SAVE".equals( action )) 
		   {
		                                          // Try to store the playlist to internal file storage.
		      this.setStatus(PlaylistStatus.SAVING);
		      // Saves whatever playlist LOAD or EXPAND last stored, read through the static field.
		      previous = this.currentPlaylist;
		      filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");		      
		      this.savePlaylist(previous, filename);    
		   }
			else if ("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.action.CANCEL".equals( action )) 
         {
            // CANCEL is still queued by super.onStartCommand, so it reaches this branch as a
            // no-op.
            ; // Handled in onStartCommand().
         }
		}            
	}
	

	@Override
	public int onStartCommand (Intent intent, int flags, int startID) 
	{	
	   String   action;
	   
	   // This runs on the main thread before the intent is queued, so CANCEL takes effect while a
	   // job is still busy on the worker thread.
	   if (intent != null) 
	   {
	      action = intent.getAction();
	      
	      if ("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.action.CANCEL".equals(action)) 
	      {
	         // The flag is what onHandleIntent checks after its long steps.
	         this.cancelled = true;
            
            if (this.storage != null) 
               this.storage.state = JobState.CANCELLED;
            if (this.expander != null)
               this.expander.cancel();
            // stopSelf asks the system to stop the service, which leads to onDestroy.
            this.stopSelf();
	      }
	   }
	   // Every intent, CANCEL included, is passed on so IntentService queues it for
	   // onHandleIntent.
	   return super.onStartCommand(intent, flags, startID);
	}
 
 }
