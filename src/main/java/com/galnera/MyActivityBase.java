/*
 * Hosts the game's native runtime in an Android activity and bridges it to Java. onCreate sets up
 * the asset manager, a SoundPool and the runtime, then registers named JavaScript callbacks in
 * setExternalInterfaces. Those callbacks route game requests to sound effects, looping music, ads
 * and exit, and ad-close callbacks message JavaScript back. Sound ids are cached per asset path in
 * mSoundMap, which LoadSound and PlaySound share. The Back key needs two presses within two
 * seconds to quit.
 */
package com.galnera;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.util.HashMap;

import adnetwork.AdNetwork;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MyActivityBase extends Activity
{
	protected EgretNativeAndroid nativeAndroid;

	AssetManager mAssetManager;
	SoundPool mSoundPool;
	MediaPlayer mMusicPlayer;

	/**
	 * Maps asset path to SoundPool id; an entry exists only after a successful load, so a path
	 * that failed is tried again on the next call.
	 */
	HashMap<String, Integer> mSoundMap = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAssetManager = this.getAssets();

		// Up to four effect streams play at once. The pool is created before either early return
		// below, so onDestroy can always release it.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

		//创建一个EgretNativeAndroid对象
		nativeAndroid = new EgretNativeAndroid(this);

		//检测设备是否支持Opengl es
		if (!nativeAndroid.checkGlEsVersion()) {
			// On this failure or the next one, no content view is set and the callbacks and
			// analytics are never set up.
			Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
					Toast.LENGTH_LONG).show();
			return;
		}

		//设置一些初始化的参数和配置
		nativeAndroid.config.showFPS = false;
		nativeAndroid.config.fpsLogTime = 30;
		nativeAndroid.config.disableNativeRender = false;
		nativeAndroid.config.clearCache = false;
		nativeAndroid.config.loadingTimeout = 0 ;

		if (!nativeAndroid.initialize("https://tool.egret-labs.org/Weiduan/game/index.html")) {
			Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
			return;
		}

		//设置显示界面
		setContentView(nativeAndroid.getRootFrameLayout());

		//JS与Native交互，设置js调用本地java的接口
		setExternalInterfaces();

		HashMap<String, String> anaCfg = new HashMap<String, String>();
		anaCfg.put("UMENG_PAYSOURCE", "21");
		anaCfg.put("UMENG_ISDEBUG", "1");
		UMAnalyticsSDK.getInstance().initSDK(this, new SDKParams(anaCfg));


	}

	protected void setExternalInterfaces() {

		nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Echo handler: a message sent under sendToNative returns through sendToJS with a
				// prefix, so "hi" comes back as "Native get message: hi".
				nativeAndroid.callExternalInterface("sendToJS", "Native get message: " + message);
			}
		});

		nativeAndroid.setExternalInterface("ExitGame", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				ExitGame();
			}
		});

		nativeAndroid.setExternalInterface("PlaySound", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				PlaySound(message);
			}
		});

		nativeAndroid.setExternalInterface("PlayMusic", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				PlayMusic(message);
			}
		});

		nativeAndroid.setExternalInterface("LoadSound", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				LoadSound(message);
			}
		});

		nativeAndroid.setExternalInterface("PlayVideoAd", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				PlayVideoAd(message);
			}
		});

		//插屏广告
		nativeAndroid.setExternalInterface("PlayInsertAd", new INativePlayer.INativeInterface() {
			// PlayInsertAd and ShowInterstitialAd both open the same interstitial; the ad methods
			// ignore the message they receive.
			@Override
			public void callback(String message) {
				System.out.println("PlayInsertAd");
				ShowInterstitialAd(message);
            }
        });

		nativeAndroid.setExternalInterface("ShowInterstitialAd", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				System.out.println("ShowInterstitialAd");
                ShowInterstitialAd(message);
            }
        });

		//横幅广告
        nativeAndroid.setExternalInterface("ShowBannerAd", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				System.out.println("ShowBannerAd");
                ShowBannerAd(message);
            }
		});
	}

	/**
	 * Only unseen paths are loaded, so repeated calls for one path cost a single map lookup.
	 */
	public void LoadSound(String path) {

		if (!mSoundMap.containsKey(path)) {

			try {
				AssetFileDescriptor assetFileDescriptor = mAssetManager.openFd(path);
				int soundId = mSoundPool.load(assetFileDescriptor, 1);
				mSoundMap.put(path, soundId);
				assetFileDescriptor.close();
			} catch (IOException e) {
				Log.d("GsonUtils", "IOException" + e.toString());
			}
		}
	}

	/**
	 * Returns 0 for unknown paths; SoundPool ids are above zero, so PlaySound treats 0 as nothing
	 * loaded.
	 */
	private  int GetSoundId(String path) {
		if(mSoundMap.containsKey(path)) {
			return mSoundMap.get(path);
		}
		return 0;
	}

	public void PlaySound(String path) {
		if (!mSoundMap.containsKey(path)) {

			LoadSound(path);
		}

		int soundId = GetSoundId(path);

		if(soundId > 0) {
			// Plays once (loop 0) at half volume on both channels, priority 0, normal rate.
			mSoundPool.play(soundId, 0.5f, 0.5f, 0, 0,1.0f);
		}
	}

	/**
	 * Each call replaces the last player with a new looping one. On IOException it only logs, and
	 * nothing plays.
	 */
	public void PlayMusic(String path) {
		// Releasing first means only one player holds audio resources at a time.
		if (mMusicPlayer != null) {
			mMusicPlayer.release();
		}
		MediaPlayer player = new MediaPlayer();
		mMusicPlayer = player;
		player.reset();
		try {
			player.setLooping(true);
			AssetFileDescriptor afd = mAssetManager.openFd(path);

			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// Closing here is allowed because setDataSource has already taken the descriptor;
			// prepare then blocks until playback can start.
			afd.close();

			player.prepare();
			player.start();
		}
		catch (IOException ioex) {
			ioex.printStackTrace();
			Log.d("GsonUtils", "IOException" + ioex.toString());
		}
	}

	////////////////////////////////广告接入开始//////////////////////////////////////////////////

	public void ShowInterstitialAd(String message) {
		// When the interstitial closes, CloseInsertAd tells the page through OnInsertAdClosed.
		AdNetwork.showInterstitial(this, this::CloseInsertAd);
	}


	public void ShowBannerAd(String message){
		AdNetwork.showBanner(this);
	}

	public void PlayVideoAd(String message){
		// When the video closes, CloseVideoAd tells the page through OnVideoAdClosed.
		AdNetwork.showRewardedVideo(this, this::CloseVideoAd);
	}

	public void ExitGame(){
		finish();
	}

	public void CloseVideoAd(){
		nativeAndroid.callExternalInterface("OnVideoAdClosed", "message from Android");
	}

	public void CloseInsertAd(){
		nativeAndroid.callExternalInterface("OnInsertAdClosed", "message from Android");
	}

	////////////////////////////////广告接入结束//////////////////////////////////////////////////


	@Override
	protected void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
		nativeAndroid.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMGameAgent.onResume(this);
		nativeAndroid.resume();
	}

	@Override
	protected void onStop() {
		// Signs the analytics profile off on each stop, before the platform's own stop work.
		UMGameAgent.onProfileSignOff();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mSoundPool.release();
		super.onDestroy();
	}


	//退出提示是否退出应用
	private static boolean isExit = false;
	/**
	 * Clears isExit when the delayed message arrives, ending the two-second window. isExit is
	 * static, so all instances share it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back never reaches super, so the default finish is skipped and exit decides instead; the
		// method returns false either way.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void exit() {
		// The first press arms isExit; a press within 2000 ms, before the handler clears it, takes
		// the else branch.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一下退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			handler.sendEmptyMessageDelayed(0, 2000);
		} else {

			nativeAndroid.exitGame();
			ExitGame();

			finish();
            // Ends the whole process, not only this activity.
            System.exit(0);
		}
	}
}
