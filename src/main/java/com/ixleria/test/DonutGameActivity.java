/*
 * Hosts the Unity game and connects it to Android services. Static bridge methods each pack a
 * request code, plus an optional Bundle or arg1, into a Message and post it to the static
 * MyHandler. The handler then does the matching work, such as opening a URL or the store page,
 * starting a download, or showing the exit dialog. The static context and myhandler fields are set
 * only in onCreate, so every static entry point needs onCreate to have run first. Closing the game
 * goes through ComtonDialog, whose confirm button calls appDialogCloseApp to hand the request to
 * the Unity side.
 */
package com.ixleria.test;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;

import com.ixleria.test.utils.ComtonDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * MyHandler is an inner class, so every instance keeps this activity reachable; the annotation only
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class DonutGameActivity extends UnityPlayerNativeActivity {

	/**
	 * Stores the static context and handler before anything can post through them, then turns on
	 * push messaging and logs the registration id that UmengRegistrar returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = this;
		myhandler = new MyHandler();
		
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		PushAgent.getInstance(context).onAppStart();  
		
		String device_token = UmengRegistrar.getRegistrationId(context);
		Log.e("token========",""+device_token);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}
	@Override
	public void onResume()
	{
		super.onResume();
	} 

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Static so the static bridge methods can reach the activity; each run of onCreate replaces
	 * both with the newest instance.
	 */
	public static Context context;
	public static MyHandler myhandler;
	/**
	 * Created on the thread that runs onCreate, so any message posted to it from any thread is
	 * handled on that thread's looper.
	 */
	class MyHandler extends Handler
	{
		/**
		 * These are the msg.what values; each posting method picks one, and only codes with a case
		 * in handleMessage cause any work.
		 */
		public static final int PLAY_WEDIO = 0;
		public static final int UMENG_ANALYTICS = 1;
		public static final int PLAY_END  = 2;
		public static final int EXIT_DIALOG = 3;
		public static final int EXIT_APP = 4;
		public static final int UPDATA_MEDIAIMAGE = 5;
		public static final int SAVE_FB = 6;
		public static final int PLAY_VOID_END  = 7;
		public static final int RECORDEND_AND_PLAIED = 8;
		public static final int PLAY_VOICE = 9;
		public static final int START_RECORD = 10;
		public static final int TO_NET_WEIBO = 11;
		public static final int TO_NET_GRADE = 12;
		public static final int TO_NET_WEIXING = 13;
		public static final int TO_NET_QQ = 14;
		public static final int TO_NET_SHOW_MAIL = 15;
		public static final int TO_NET_DONUT_HOME = 16;
		public static final int UMENG_SHARE = 17;
		public static final int PUSH_DOWN_APP = 18;
		public static final int SHOWCANNOTGETMSG = 19;
		public static final int OPEN_URL = 21;
		public static final int OPEN_MORE_APP = 31;
		public static final int Pay360 = 30;
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what)
			{
				case UMENG_ANALYTICS:
				{
					String event_id = msg.getData().getString("event_id");
					int event_type  = msg.getData().getInt("event_type");
				}
					break;
				case EXIT_DIALOG:
				{
					showCloseAppDialog();
				}
					break;
				// Finishes the activity and then ends the whole process with status 0, so nothing
				// after System.exit runs.
				case EXIT_APP:
				{
					DonutGameActivity.this.finish();
					System.gc();
					System.exit(0);
				}
					break;
				case UPDATA_MEDIAIMAGE:
				{
					String imagepath = msg.getData().getString("imagepath");
				}
					break;
				case TO_NET_GRADE:
				{
					showGrade();				
				} 	
				break;
				case TO_NET_DONUT_HOME:
				{
					toDonutHome();					
				}
					break;
				// Reads the URL under the key app_path, the same key that sendMSG_downApp writes.
				case PUSH_DOWN_APP:
				{
					String apppath = msg.getData().getString("app_path");
					DonutGameActivity.this.pushDownApp(apppath);
				}
					break;
				case SHOWCANNOTGETMSG:
				{
					int tag = msg.arg1;
				}
				break;
				// Uses the key url, matching what sendMSG_OpenURL stores.
				case OPEN_URL:
				{
					String url = msg.getData().getString("url");
					DonutGameActivity.this.openURL(url);
				}
				break;
				// Only logs the tag that sendMSG_360Pay placed under pay_tag.
				case Pay360:
				{
					int tag = msg.getData().getInt("pay_tag");
					Log.v("Pay360", "Pay360:"+tag);
				}
					break;
				// Codes with no case here, such as PLAY_VOICE, are ignored.
				default:
					break;
			}
		};
	}
	
	/**
	 * Like every static poster, this throws NullPointerException if onCreate has not yet set
	 * myhandler.
	 */
	public static void sendMSG_showGrade()
	{
		myhandler.sendEmptyMessage(MyHandler.TO_NET_GRADE);
	}
	
	public static void sendMSG_showOpenMoreApp()
	{
		myhandler.sendEmptyMessage(MyHandler.OPEN_MORE_APP);
	}
	
	public void showGrade()
	{
		myAppAssement();
	}
	
	public void buyItem(int aGame, int aPrice, String aName, String aId)
	{
	}
	
	public static void sendMSG_360Pay(int tag)
	{
		Message msg = Message.obtain();
		msg.what = MyHandler.Pay360;
		Bundle bundle = new Bundle();
		bundle.putInt("pay_tag", tag);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
	
	public static void sendMSG_toDonutHome()
	{
		myhandler.sendEmptyMessage(MyHandler.TO_NET_DONUT_HOME);
	}

	/**
	 * Opens the home page in any app that handles ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException if none does, and nothing here catches it.
	 */
	public void toDonutHome()
	{
		String homeUrl = "http://donut.example";
		Uri uri = Uri.parse(homeUrl);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * Posts PLAY_VOICE with the path stored under the key path.
	 */
	public static void playVoice(String path)
	{
		Message msg = Message.obtain();
		msg.what = MyHandler.PLAY_VOICE;
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
	
	public static void sendMSG_UpdateMediaImages(String path)
	{
		Message msg = Message.obtain();
		msg.what = MyHandler.UPDATA_MEDIAIMAGE;
		Bundle b = new Bundle();
		b.putString("imagepath", path);
		msg.setData(b);
		myhandler.sendMessage(msg);
	}
	

	
	/**
	 * Passes the close request to Unity by calling messageTheCloseApp on the game object gameOP
	 * with the argument 1; ComtonDialog's OK button calls this.
	 */
	public static void appDialogCloseApp()
	{
		UnityPlayer.UnitySendMessage("gameOP", "messageTheCloseApp", "1");
	}
	/**
	 * Holds the time in milliseconds of the last close request; it starts at class load, so a
	 * request within 2000 ms of that also counts as a second press.
	 */
	public static long exitdialogtime = System.currentTimeMillis();
	/**
	 * Posts EXIT_DIALOG so that showCloseAppDialog runs on the handler's thread.
	 */
	public void sendMSG_ColoseAPPDialog()
	{
		Log.v("close app", "close app");
		myhandler.sendEmptyMessage(MyHandler.EXIT_DIALOG);
	}
	
	/**
	 * Shows the dialog only when this request comes within 2000 ms of the previous one. For
	 * example, requests at t=0 and t=1500 show it, while t=0 and t=2500 only reset the timer, so
	 * the user must ask again within 2 s.
	 */
	public void showCloseAppDialog()
	{
		long currenttime = System.currentTimeMillis();
		if ( (currenttime - exitdialogtime) < 2000 )
		{  
			exitdialogtime = System.currentTimeMillis();
			
			ComtonDialog dialog = new ComtonDialog(this,  getResources().getString(R.string.DialogTitle), getResources().getString(R.string.closeAppMsg) );
			dialog.show();   
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{  
				@Override 
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{  
					// Consumes the first back press so that back does not dismiss the dialog;
					// other keys and repeated presses get default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					{  
						return true;
					}  
					return false;  
				}  
			});  
			dialog.show();
		}
		else 
		{
			exitdialogtime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Needs an app that handles market: links; otherwise startActivity throws
	 * ActivityNotFoundException, which this method does not catch.
	 */
	public void myAppAssement()
	{
		String mAddress = "market://details?id="+getPackageName();
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse(mAddress));
		startActivity(marketIntent);
	}
	
	/**
	 * Handled as EXIT_APP, which finishes the activity and ends the process.
	 */
	public static void sendMSG_Exitapp()
	{
		myhandler.sendEmptyMessage(MyHandler.EXIT_APP);
	}
	
	/*
	 * 程序返回时处理的工作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Chirstmas", "#######################playend::requestCode:"+requestCode
				+ "resultCode:"
				+ resultCode);
		// Request code 3 is forwarded to the handler as PLAY_END, code 4 is only logged, and any
		// other code is ignored.
		if (requestCode == 3)
		{
			myhandler.sendEmptyMessage(MyHandler.PLAY_END);
		}
		else if(requestCode == 4)
		{
			Log.v("more app", "back from moreapp view");
		}
	}
	
	public static void sendMSG_OpenURL(String url)
	{
		Message msg = Message.obtain();
		msg.what = MyHandler.OPEN_URL;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
	
	public void openURL(String url)
	{
		try 
		{
			// An empty string returns early. A null url throws from compareTo and, like a link
			// nothing can open, is caught and printed below.
			if(url=="" || url.compareTo("")==0)
				return;
			Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static void sendMSG_downApp(String path)
	{
		Message msg = Message.obtain();
		msg.what = MyHandler.PUSH_DOWN_APP;
		Bundle bundle = new Bundle();
		bundle.putString("app_path", path);
		msg.setData(bundle);
		myhandler.sendMessage(msg);
	}
	
	@SuppressLint("NewApi")
	private void pushDownApp(String path)
	{
		// Queues the download with the system DownloadManager over mobile data or Wi-Fi and hides
		// it from the Downloads app. The id that enqueue returns is not kept, so this method
		// cannot track the download.
		DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(path);    
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(false);
		downloadManager.enqueue(request);
	}
	
	/**
	 * Scans the installed packages for an exact package-name match and stops at the first one; a
	 * null appStr never matches, so the result is false.
	 */
	public static boolean sendMSG_findTheApplication(String appStr)
	{
		boolean ret = false;
		PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            String pkName = p.packageName;
            if(pkName.equals(appStr))
            {
            	ret = true;
            	break;
            }
        }  
        return ret;
	}
	
	/**
	 * Launches the app if that package is installed, otherwise opens url through openURL. The cast
	 * holds because onCreate stores this activity in context.
	 */
	public static void sendMSG_downLoadTheApplication(String appStr,String url)
	{
		PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            String pkName = p.packageName;
            if(pkName.equals(appStr))
            {
            	Intent intent = pm.getLaunchIntentForPackage(pkName);
            	context.startActivity(intent);
            	return;
            }
        }  
        
    	((DonutGameActivity)context).openURL(url);
	}
	
	/**
	 * Asks the launcher, through its install-shortcut broadcast, for a home icon with the app name
	 * and icon that starts this activity; duplicate set to false asks it not to add a second one.
	 */
	private void addShortcut()
	{
		Intent shortcut = new Intent(  
                "com.android.launcher.action.INSTALL_SHORTCUT");  
		shortcut.putExtra("duplicate", false);  
		String title=getString(R.string.app_name);  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);   
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_icon);  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);   
		Intent launchIntent = new Intent(this, DonutGameActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,launchIntent);   
		  
		sendBroadcast(shortcut);  
	}
	
	/**
	 * Passes the scene number in arg1 rather than in a Bundle, and the handler reads it from
	 * msg.arg1.
	 */
	public static void sendMSG_CantOpenScene(int i)
	{
		Message msg = Message.obtain();
		msg.what = MyHandler.SHOWCANNOTGETMSG;
		msg.arg1 = i;
		myhandler.sendMessage(msg);
	}
}
