/*
 * Keeps game progress in step between the running game, a JSON copy in shared preferences and a
 * cloud snapshot. It holds three GameProgress copies: synced, read from the live game; local, read
 * from preferences; and current, the merged working copy that is saved and uploaded. Loading opens
 * the snapshot asynchronously, and snapshotCallback either merges it into current or resolves a
 * conflict, then sets pendingSave. flushPending later writes current back into the game, saves it
 * locally and uploads it once a load has succeeded. A migration flag in its own preferences gates
 * cloud loading.
 */
package app.core.state;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import play.services.games.base.helper.GamesHost;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import app.menu.AchievementManager;
import app.menu.PlayerProgress;
import app.core.Engine;

import net.garvilia.game.fenvitec.R;

import java.io.IOException;

public class CloudSaveManager
{
    /**
     * Status code treated as success when checking the result of a snapshot open.
     */
    public static final int SUCCESS_CODE = 0;
	public GamesHost gamesHost;
	public boolean localDirty = false;
	/**
	 * Set only once applyRemote has a remote baseline, whether a snapshot was read or none was
	 * found; flushPending uploads only while this is true.
	 */
	public boolean loaded = false;
	/**
	 * Raised by snapshotCallback after every result, successful or not, and cleared by
	 * flushPending.
	 */
	public boolean pendingSave = false;
	public GameProgress synced = null;
	public GameProgress local = null;
	public GameProgress current = null;
	public Engine storage = null;
	public boolean migrated;

	
	public CloudSaveManager(GamesHost gamesHost, Engine storage)
	{
		this.storage = storage;
		this.gamesHost = gamesHost;
		synced = new GameProgress();
		local = new GameProgress();
		current = new GameProgress();		
	}
	/**
	 * Opens the first snapshot with creation allowed and blocks the calling thread until it
	 * returns. Any returned snapshot is discarded so it is not left open, and only the status
	 * decides the answer.
	 */
	private boolean canOpenSnapshot()
	{
        Snapshots.OpenSnapshotResult result = Games.Snapshots.open(gamesHost.getApiClient(), snapshotName(0), true).await();
        if (result.getSnapshot()!=null)
            Games.Snapshots.discardAndClose(gamesHost.getApiClient(), result.getSnapshot());

        int status = result.getStatus().getStatusCode();
        return status == SUCCESS_CODE;
	}
	public boolean isLoaded()
	{
		return loaded;
	}
	public boolean isLocalDirty()
	{
		return localDirty;
	}
	public boolean isPendingSave()
	{
		return pendingSave;
	}
	/**
	 * checkMigration blocks on a snapshot open first; the real load is asynchronous and ends in
	 * snapshotCallback.
	 */
	public void loadFromCloud()
	{
		checkMigration();
		if (!isMigrated()) return;
        Games.Snapshots.open(gamesHost.getApiClient(), snapshotName(0), false).setResultCallback(snapshotCallback);	
	}
	public void loadLocal()
	{
		if (storage==null)
			return;
		String j = storage.getPreferences("loccloud").getString("cdata","");
		// An empty string means nothing was saved, and local then keeps what it already held.
		if (!j.isEmpty())
		{
			local.clear();
			local.parseJson(j);
		}
	}
	public void checkMigration()
	{
		if (canOpenSnapshot())
			setMigrated(true);
		if (storage==null)
			return;
		// The stored flag overrides the result above and defaults to true when it was never
		// written.
		SharedPreferences sp = storage.getPreferences("sgmigration");
		if (sp!=null)
			migrated = sp.getBoolean("migrated",true);		
	}
	public void saveToCloud()
	{
		final String name = snapshotName(0);
		// The cover image is decoded on the calling thread; only the snapshot work runs in the
		// background.
		final Bitmap coverImage = BitmapFactory.decodeResource(storage.getContext().getResources(), R.drawable.ic_launcher);
        final long ONE_HOUR = 3600000L;

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			public Boolean doInBackground(Void... params)
			{
				try
				{
					String desc = "Saved game " + "S#0";
					byte[] data = null;
					// current is serialized when the task runs, so changes made before then are
					// included.
					data = current.toBytes();
					Snapshots.OpenSnapshotResult open = Games.Snapshots.open(gamesHost.getApiClient(), name, true).await();
					if (!open.getStatus().isSuccess())
						return false;
					Snapshot snapshot = open.getSnapshot();
					snapshot.getSnapshotContents().writeBytes(data);
					// Keeps the existing metadata but sets the cover, the description and a fixed
					// played time of one hour on every save.
					SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().fromMetadata(snapshot.getMetadata()).setCoverImage(coverImage).setDescription(desc).setPlayedTimeMillis(ONE_HOUR).build();
					Snapshots.CommitSnapshotResult commit = Games.Snapshots.commitAndClose(gamesHost.getApiClient(), snapshot, change).await();
					if (!commit.getStatus().isSuccess())
					{
						return false;
					}
				}
				catch (Exception ex)
				{
					// Any exception counts as a failed save and leaves the migration flag
					// untouched.
					return false;
				}
				// Reached only after the commit reported success.
				setMigrated(true);
				return true;
			}

			@Override
			public void onPreExecute()
			{

			}

			@Override
			public void onPostExecute(Boolean result)
			{
			}
		};
		task.execute();
	}
	public void saveLocal()
	{
		if (storage==null)
			return;
		SharedPreferences sp = storage.getPreferences("loccloud");
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("cdata",current.toString());
        editor.commit();
	}
	public void mergeLocal(final PlayerProgress game, final AchievementManager achievements)
	{
		// Marks that local data took part, then merges the live game with the saved preference
		// copy. Merge keeps the larger value per key, so nothing the player had in either place is
		// lowered.
		localDirty = true;
		synced.readStats(game);
		synced.readAchievements(achievements);
		loadLocal();
		current= synced.merge(local);			
	}
	public void mergeRemote(final PlayerProgress game, final AchievementManager achievements)
	{
		synced.readStats(game);
		synced.readAchievements(achievements);
		// Unlike mergeLocal, the preference copy is ignored and current is just a copy of the live
		// game.
		current= synced.clone();			
	}
	public void flushPending(final PlayerProgress game, final AchievementManager achievements)
	{
		if (pendingSave)
		{
			 persist(game, achievements);
            // The local save always happens; the upload waits until a cloud load has set loaded.
            if (gamesHost.shouldSaveToCloud() && loaded)
			 saveToCloud();
			 pendingSave = false;
		}
	}
	public void persist(final PlayerProgress game, final AchievementManager achievements)
	{
		applyTo(game, achievements);
		saveLocal();	
	}
	public void applyTo(final PlayerProgress game, final AchievementManager achievements)
	{
		// Registers current as the achievement listener before pushing its stats into the game,
		// then recomputes the achievement score.
		achievements.setListener(current);
		game.updateFromScores(current);
		game.achiScore = achievements.getUnlockedScore();
	}
	private void applyRemote(Snapshots.OpenSnapshotResult result)
	{
		int code = result.getStatus().getStatusCode();
		// Codes not listed below leave every copy and loaded unchanged.
		switch (code)
		{
		case SUCCESS_CODE :
			GameProgress inbound = new GameProgress();
			try
			{
				// If reading fails, loading is not marked done.
				inbound.loadBytes(result.getSnapshot().getSnapshotContents().readFully());
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				return;
			}
			finally
			{
				// Runs even when reading failed, so the opened snapshot is released on both paths.
				Games.Snapshots.discardAndClose(gamesHost.getApiClient(), result.getSnapshot());
			}
			// Per-key maximum of this device's data and the cloud's; for example, current wins=6
			// and cloud wins=4 give 6.
			current = current.merge(inbound);
			// Both baselines become separate copies, so later changes to current don't alter them.
			synced = current.clone();
			local = current.clone();
			loaded = true;
			break;
		// status 2: the client has to reconnect
		case 2 :
			gamesHost.requestSignIn();
			break;
		// no snapshot exists yet
		case GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND :
			// With no remote copy, this device's data becomes the baseline, and loaded lets the
			// next flush create the snapshot.
			synced = current.clone();
			local = current.clone();
			loaded = true;			
		}		
	}
	private void resolveConflict(final Snapshots.OpenSnapshotResult result)
	{
		try
		{
			// The conflicting snapshot is treated as this device's version and the opened one as
			// the remote. Both are merged with each other and then with current; for example,
			// remote wins=5, conflicting 7 and current 6 give 7.
			byte[] localData = result.getConflictingSnapshot().getSnapshotContents().readFully();
			byte[] remoteData = result.getSnapshot().getSnapshotContents().readFully();
			GameProgress localGame = new GameProgress();
			GameProgress remoteGame = new GameProgress();
			final Snapshot conflictSnapshot = result.getConflictingSnapshot();
			remoteGame.loadBytes(remoteData);
			localGame.loadBytes(localData);
			GameProgress inbound = new GameProgress();
			inbound = remoteGame.merge(localGame);
			synced = current.merge(inbound);
			current = synced.clone();
			local = synced.clone();
			// The merged bytes overwrite the conflicting snapshot's contents before it is sent as
			// the resolution.
			conflictSnapshot.getSnapshotContents().writeBytes(current.toBytes());
			// The conflicting snapshot object carries the merged bytes as the resolution, and the
			// resolved result is handled by the snapshot callback.
			Games.Snapshots.resolveConflict(gamesHost.getApiClient(), result.getConflictId(), conflictSnapshot).setResultCallback(snapshotCallback);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Handles both the first open and each resolveConflict result, so a resolution that conflicts
	 * again is merged again.
	 */
	public ResultCallback<Snapshots.OpenSnapshotResult> snapshotCallback = 
			new ResultCallback<Snapshots.OpenSnapshotResult>()
		{
			@Override
			public void onResult(Snapshots.OpenSnapshotResult result) 
	        {		
				Snapshot conflictSnapshot = result.getConflictingSnapshot(); 
				// apply the opened snapshot, or merge the conflicting one
				if (conflictSnapshot!=null)
				{
					resolveConflict(result);
				}
				else
				{
					applyRemote(result);
				}
				// Set on every result, including errors, so flushPending still saves locally even
				// when loaded stays false.
				pendingSave = true;	
			}
		};
	public boolean isMigrated()
	{
		return migrated;
	}
	/**
	 * Writes the flag to preferences, then updates the field; when storage is missing, nothing at
	 * all changes.
	 */
	public void setMigrated(boolean migrate)
	{
		if (storage==null)
			return;
		SharedPreferences sp = storage.getPreferences("sgmigration");
		if (sp!=null)
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("migrated",migrate);
	        editor.commit();
		}
		migrated = migrate;
	}
	private String snapshotName(int id)
	{
		// Id 0 gives "SnapshotS-0", the only name this class opens or writes.
		return "SnapshotS-"+id;
	}	
	public void onDestroy()
	{
	}
}
