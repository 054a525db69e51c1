/*
 * Plays a bundled intro MP4 on its own surface and hides itself when done. Creating the surface
 * triggers CreateMediaPlayer, which locates the video and prepares a MediaPlayer. Playback begins
 * only after both onPrepared and a nonzero onVideoSizeChanged have arrived, in either order, and
 * each start first resizes the view through updateVideoLayout. Completion sets the flag read by
 * HasPlayeCompletion, then Release frees the player and hides the view.
 */
package com.callalin.kart.wepop;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

///
/// Universal videoplayer
/// 
///
public class UnitySplashExt extends SurfaceView
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback{
	
	/**
	 * Root folder prefixed to the video path for the second lookup in CreateMediaPlayer; being
	 * public and static, it must be set before the surface is created to take effect.
	 */
	public static String INSTALL_TIME_ASSETS_ROOT_NAME = "assetpack";

	private static boolean LOG = true;

	private final Context mContext;
	private volatile boolean mPlayToVideoEnd = false;

	/**
	 * Selects prepareAsync over a blocking prepare in CreateMediaPlayer; it starts true and
	 * nothing in this class reassigns it.
	 */
	private boolean mUseAsyncPrepare = true;
	private boolean mSurfaceCreated = false;
	/**
	 * These two flags gate playback: onPrepared and onVideoSizeChanged each set one and start the
	 * video only if the other is already set.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean mIsPlayCompletion = false;
	
	/**
	 * Zero until surfaceChanged reports a size; updateVideoLayout then falls back to the display
	 * size.
	 */
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private int mVideoWidth;
	private int mVideoHeight;

	private final SurfaceHolder mVideoHolder;
	private MediaPlayer mMediaPlayer;

	enum ScaleMode {
		Center,
		Fit,
		Fill
	}
	private ScaleMode m_ScaleMode;

	public UnitySplashExt(Context context, ScaleMode scaleMode) {
		super(context);
		m_ScaleMode = scaleMode;
		mContext = context;
		mPlayToVideoEnd = true;
		mVideoHolder = getHolder();
		mVideoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering this view as its own callback is what makes surfaceCreated build the player
		// once the surface exists.
		mVideoHolder.addCallback(this);
	}

	public boolean HasPlayeCompletion()
	{
		return mIsPlayCompletion;
	}

	////////////// MediaPlayer Callbacks ///////////////////////////////////////////////

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if(LOG)Log("onCompletion called");
		
		// Set before Release so that HasPlayeCompletion reports true even though the player is
		// gone.
		mIsPlayCompletion = true;
		Release();
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if(LOG)Log("onPrepared called");
		mIsVideoReadyToBePlayed = true;
		//Check if the video size is already known
		if(mIsVideoSizeKnown)
			startVideoPlayback();
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if(LOG)Log("onVideoSizeChanged called " + width + "x" +height);
		// A zero dimension would make the ratios in updateVideoLayout divide by zero, so such
		// reports are ignored and leave mIsVideoSizeKnown unchanged.
		if (width == 0 || height == 0) {
			if(LOG)Log("invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth  = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed)
			startVideoPlayback();
	}

	////////////// SurfaceHolder.Callback Callbacks ///////////////////////////////////////////

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(LOG)Log("surfaceCreated called");
		mSurfaceCreated = true;
		// The player needs a live surface for setDisplay, so it is created here; CreateMediaPlayer
		// returns at once if a player already exists.
		CreateMediaPlayer();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if(LOG)Log("on surfaceChanged called " + format + " " + w + "x" +h);
		if (mSurfaceWidth != w || mSurfaceHeight != h) {
			mSurfaceWidth  = w;
			mSurfaceHeight = h;
			// Before the surface exists there is no player to lay out; the stored size is used on
			// the next layout pass.
			if(mSurfaceCreated){
				updateVideoLayout();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(LOG)Log("surfaceDestroyed called");
		mSurfaceCreated = false;
	}

	////////////// layout update on create ///////////////////////////////////////////

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		updateVideoLayout();
	}

	public void Release()
	{
		// The null check makes a second Release call harmless, such as an explicit call after
		// onCompletion has already released.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		setVisibility(INVISIBLE);
		if(LOG)Log("on Release");
	}
	
	private static void Log(String str)
	{
		Log.i("Unity", "[UnitySplashExt] " + str);
	}
	protected void updateVideoLayout() {
		if(LOG)Log("updateVideoLayout");
		if(mMediaPlayer == null)
		{
			if(LOG)Log("updateVideoLayout mediaplayer not init");
			return;
		}
		
		// Before surfaceChanged has run, the full display size stands in for the surface size.
		if(mSurfaceWidth == 0 || mSurfaceHeight == 0)
		{
			WindowManager wm = (WindowManager)mContext.getSystemService(mContext.WINDOW_SERVICE);
			mSurfaceWidth = wm.getDefaultDisplay().getWidth();
			mSurfaceHeight = wm.getDefaultDisplay().getHeight();
		}
		
		if(mSurfaceWidth == 0 || mSurfaceHeight == 0)
		{
			return;
		}

		int frameWidth = 0;
		int frameHeight = 0;
		float videoRatio = (float)mVideoWidth / (float)mVideoHeight;
		float surfaceRatio = (float)mSurfaceWidth / (float)mSurfaceHeight;
		
		if(LOG)Log("updateVideoLayout: scalemode = " + m_ScaleMode 
				+ "; surfaceWidth = " + mSurfaceWidth
				+ "; surfaceHeight = " + mSurfaceHeight);

		if(LOG)Log("updateVideoLayout: VideoWidth = " + mVideoWidth
				+ "; VideoHeight = " + mVideoHeight
				);
		m_ScaleMode = ScaleMode.Fill;

		switch (m_ScaleMode) {
		case Center:
			frameWidth  = mVideoWidth;
			frameHeight = mVideoHeight;
			break;
		case Fill:
			// Example: a 1080x1920 surface (ratio 0.5625) with a 1920x1080 video (about 1.778)
			// takes the else branch, giving 1920 high and about 3413 wide, so the frame extends
			// past the surface on both sides.
			if (surfaceRatio >= videoRatio) {
				// the surface is fatter
				frameWidth = mSurfaceWidth;
				// frameWidth/frameHeight = videoRatio
				frameHeight = (int) (frameWidth / videoRatio);
			} else {
				// the surface is taller
				frameHeight = mSurfaceHeight;
				// frameWidth/frameHeight = videoRatio
				frameWidth  = (int) (frameHeight * videoRatio);
			}
			break;
		case Fit:
			// Example: the same 1080x1920 surface and 1920x1080 video take the first branch,
			// giving 1080 wide and about 607 high, so the whole frame shows with bands above and
			// below.
			if (surfaceRatio <= videoRatio) {
				// the surface is taller
				frameWidth = mSurfaceWidth;
				// frameWidth/frameHeight = videoRatio
				frameHeight = (int) (frameWidth / videoRatio);
			} else {
				// the surface is fatter
				frameHeight = mSurfaceHeight;
				// frameWidth/frameHeight = videoRatio
				frameWidth  = (int) (frameHeight * videoRatio);
			}
			break;
		}
		
		if(LOG)Log("updateVideoLayout: frameWidth = " + frameWidth
				+ "; frameHeight = " + frameHeight 
				);

		// Gravity.CENTER keeps the resized frame centered in its FrameLayout parent.
		setLayoutParams(new FrameLayout.LayoutParams(frameWidth,
		        frameHeight, Gravity.CENTER));
	}

	protected void CreateMediaPlayer()
	{
		if (mMediaPlayer != null)
			return;

		AssetFileDescriptor fileDescriptor = null;
		try{
			// Lookup order: the plain asset path, then the same path under the install-time root,
			// then the OBB archive through WePopUtils.
			String strSrc = INSTALL_TIME_ASSETS_ROOT_NAME + "/PlatformAssets/Android/video/Intro.mp4";
			if(WePopUtils.isFileExist("PlatformAssets/Android/video/Intro.mp4",false)){
				AssetManager assetMgr=mContext.getAssets();
				fileDescriptor=assetMgr.openFd("PlatformAssets/Android/video/Intro.mp4");
			}
			else if(WePopUtils.isFileExist(strSrc,false)){
				if(LOG)Log("create media player: file not exist in package, try install-time");
				AssetManager assetMgr=mContext.getAssets();
				fileDescriptor=assetMgr.openFd(strSrc);
				if(LOG && fileDescriptor!=null)Log("create media player: file exists in install-time!");
			}else{
				if(LOG)Log("error create media player: file not exist in package, try obb");
				if(WePopUtils.isFileExist("PlatformAssets/Android/video/Intro.mp4",true)){
					// Entries inside the OBB archive carry an extra assets/ prefix.
					fileDescriptor = WePopUtils.GetOBBZipResourceFile().getAssetFileDescriptor("assets/"+"PlatformAssets/Android/video/Intro.mp4");
				}
				if(fileDescriptor==null){
					if(LOG)Log("error create media player: not in obb ether, use white");
					// Without a descriptor no player is created, so neither gate flag is set and
					// nothing plays.
					return;
				}
			}

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay(mVideoHolder);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// Offset and declared length select the video's bytes inside the larger package or
			// archive file the descriptor points into.
			mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());

			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);

			if(mUseAsyncPrepare)
			{
				mMediaPlayer.prepareAsync();
			}
			else
			{
				// After a blocking prepare, both gate flags are set directly so playback starts
				// without waiting for callbacks.
				mMediaPlayer.prepare();

				// force video play
				mIsVideoReadyToBePlayed = true;
				mIsVideoSizeKnown = true;
				startVideoPlayback();
			}
		} catch (Exception e) {
			if(LOG)Log("error create media player: " + e.getMessage() + e);
			return;
		} finally {
			// The player keeps its own copy of the descriptor, so this one is closed on every path.
			if (fileDescriptor != null) try { fileDescriptor.close(); } catch (java.io.IOException e) {}
		}
	}

	protected void startVideoPlayback()
	{
		if(LOG)Log("onstartVideoPlayback");
		if(mMediaPlayer == null)
			return;
		// Both callbacks and the blocking path can reach here, so a player already running is not
		// started again.
		if (mMediaPlayer.isPlaying())
			return;
		if(LOG)Log("onrealStartVideoPlayback");
		updateVideoLayout();

		mMediaPlayer.start();
		// Cleared on each start so a restarted player is not reported as finished.
		mIsPlayCompletion = false;
	}
}
