/*
 * Login screen that either forwards an already logged-in user to TemperatureActivity or lets them
 * sign in through one of four ShareSDK platforms or skip login. onCreate picks which buttons to
 * show from the device locale, clears any cached platform authorization, and builds a three-page
 * ViewPager whose dots and tip text follow the selected page. A platform button calls
 * loginWithPlatform, whose callbacks go to platformListener. Success writes the user name and id
 * to the "user" preferences and sets the flag in "isLogin", while errors and cancels reach
 * handleMessage as toasts. Skipping login writes an empty name and id but still sets the flag, so
 * later launches also bypass this screen.
 */
package com.norvadex.temperature;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LoginAct extends FragmentActivity implements Handler.Callback{

	private ViewPager viewPager; // 页卡内容
	private FragmentTabAdapter pagerAdapter;
	private ImageView dot0, dot1, dot2;
	private TextView skipLoginView;
	Button sinaButton;
	Button tencentButton;
	Button facebookButton;
	Button twitterButton;
	// Tab页面列表
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * One page fragment is built per title; onPageSelected handles only positions 0 to 2 and there
	 * are three dots, so a fourth title would need both extended.
	 */
	private String[] pageTitles = { "login1", "login2", "login3" };
	private final int msgUserIdFound = 1;
	private final int msgLogining = 2;
	private final int msgAuthCancel = 3;
	private final int msgAuthError = 4;
	private final int msgAuthComplete = 5;
	private TextView userTips;
    private ShareSDK shareSdk;
    /**
     * Created during construction on the main thread, so messages sent from the platform callbacks
     * are handled on the main looper, where the toasts are shown.
     */
    private Handler handler = new Handler(this);
    /**
     * Filled from the default Locale in onCreate and used once to choose which login buttons are
     * visible.
     */
    String language="";
    String country="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断是否已经登录
		boolean isLogin =  getSharedPreferences("isLogin", Context.MODE_PRIVATE).getBoolean("isLogin", false);
		// fromSetting lets a logged-in user reach this screen again; without it, a true isLogin
		// flag written by saveLoginState skips straight to the main activity.
		boolean fromSetting = getIntent().getBooleanExtra("fromSetting", false);
		if (isLogin && !fromSetting) {
			Intent intent = new Intent(this, TemperatureActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Each platform that still holds a valid authorization is signed out, so a login from
			// this screen starts a new authorization rather than reusing a cached account.
			shareSdk = new ShareSDK();
			shareSdk.initSDK(this);
			Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
	  	    if(qqPlatform!=null&&qqPlatform.isAuthValid()){
	  	        qqPlatform.removeAccount(true);
	  	    }
			Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (sinaPlatform.isAuthValid()) {
				sinaPlatform.removeAccount(true);
			}
			 
			Platform twitterPlatform = ShareSDK.getPlatform(Twitter.NAME);
			if (twitterPlatform.isAuthValid()) {
				twitterPlatform.removeAccount(true);
			}
			 
			Platform facebookPlatform = ShareSDK.getPlatform(Facebook.NAME);
			if (facebookPlatform.isAuthValid()) {
				facebookPlatform.removeAccount(true);
			}
            language = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();    

			// Must run before setContentView, because Android rejects window features requested
			// after the content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.more_login);

			facebookButton = (Button) findViewById(R.id.more_login_facebook);
			twitterButton = (Button) findViewById(R.id.more_login_twitter);
			sinaButton = (Button) findViewById(R.id.more_login_sina);
			tencentButton = (Button) findViewById(R.id.more_login_tercent);
			userTips = (TextView) findViewById(R.id.user_tips);
			dot0 = (ImageView) findViewById(R.id.dot0);
			dot1 = (ImageView) findViewById(R.id.dot1);
			dot2 = (ImageView) findViewById(R.id.dot2);
			skipLoginView = (TextView) findViewById(R.id.skip_login);
            // Only the exact pair zh and CN shows the Weibo and QQ buttons; for example zh with
            // TW, or en with CN, shows Facebook and Twitter instead.
            if (language.equals("zh")&&country.equals("CN")) {
                facebookButton.setVisibility(View.GONE);
                twitterButton.setVisibility(View.GONE);
                sinaButton.setVisibility(View.VISIBLE);
                tencentButton.setVisibility(View.VISIBLE);
            }else {
                facebookButton.setVisibility(View.VISIBLE);
                twitterButton.setVisibility(View.VISIBLE);
                sinaButton.setVisibility(View.GONE);
                tencentButton.setVisibility(View.GONE);
            }
			sinaButton.setOnClickListener(new SinaClickListener());
			facebookButton.setOnClickListener(new FacebookClickListener());
			twitterButton.setOnClickListener(new TwitterClickListener());
			tencentButton.setOnClickListener(new TencentClickListener());
			skipLoginView.setOnClickListener(new SkipLoginClickListener());
			// 初始化页面
			viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
			viewPager.setOnPageChangeListener(new PageChangeListener());
			// Builds pagerAdapter, so it has to run before setAdapter below, which would otherwise
			// receive null.
			setupPages();

			viewPager.setAdapter(pagerAdapter);
		}
	}

	/**
	 * Asks for confirmation first; on OK the user continues to the main activity without an
	 * account.
	 */
	class SkipLoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(LoginAct.this);
			 builder.setTitle(R.string.skipLoginTips)
	           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   	// Writes empty strings under the same keys a platform login fills, so readers
                   	// of the "user" preferences see no user rather than a previous one.
                   	SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);  
                   	SharedPreferences.Editor editor = sp.edit(); 
                   	editor.putString("userName", "");
           			editor.putString("userId", "");
           			Log.e("haha", "跳过登录");
           			editor.commit();
                      //跳转到主页
           			dialog.cancel();
			        // Setting the flag here means later launches without fromSetting skip this
			        // screen too, even though no account was used.
			        saveLoginState();
					Intent intent = new Intent(LoginAct.this, TemperatureActivity.class);
					startActivity(intent);
					finish();
                   }
               })
           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog
                	   dialog.cancel();
                   }
               }).show();
			
		}
		

	}

	class FacebookClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			loginWithPlatform(Facebook.NAME);
		}

	}

	class SinaClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			loginWithPlatform(SinaWeibo.NAME);
		}

	}

	class TencentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			loginWithPlatform(QQ.NAME);
		}

	}

	class TwitterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			loginWithPlatform(Twitter.NAME);
		}

	}

	/**
	 * The listener is attached before authorize so that both the authorization and the showUser
	 * request report to platformListener; showUser is what produces the ACTION_USER_INFO
	 * completion that stores the user.
	 */
	private void loginWithPlatform(String platformName) {
		Platform plat = ShareSDK.getPlatform(platformName);
		// 设置授权监听
		plat.setPlatformActionListener(platformListener);
		// 进行授权登录
		plat.authorize();
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Only onComplete for the user-info request stores the user and leaves this screen (the
	 * authorize request completes first, without the user's data); errors and cancels are logged
	 * and toasted through handleMessage, and the user stays here.
	 */
	PlatformActionListener platformListener = new PlatformActionListener() {

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> arg2) {
			if (action != Platform.ACTION_USER_INFO) {
				return;
			}
			// Name and id come from the platform's stored account data after authorization, not
			// from the result map passed in.
			String userName = platform.getDb().getUserName();
            String userId = platform.getDb().getUserId();
            
      	    SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);  
      	    SharedPreferences.Editor editor = sp.edit();  
      	    editor.putString("userName", userName); 
      	    editor.putString("userId", userId);
      	    Log.e("haha", "登录成功, name ="+userName);
      	    editor.commit();
      	    //储存登录的状态
      	    saveLoginState();
      	    // The toast is queued on the handler before finish, and the main activity is started
      	    // right after.
      	    handler.sendEmptyMessage(msgAuthComplete);
            Intent intent = new Intent(LoginAct.this, TemperatureActivity.class);
	 		startActivity(intent);
	 		finish();
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Log.e("haha", "登录失败");
			handler.sendEmptyMessage(msgAuthError);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.e("haha", "登录取消");
			handler.sendEmptyMessage(msgAuthCancel);
		}

	};

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case msgUserIdFound:
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
			break;
		case msgLogining:
			Toast.makeText(this, getString(R.string.logining, msg.obj),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(LoginAct.this, TemperatureActivity.class);
			startActivity(intent);
			finish();
			break;
		case msgAuthCancel:
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			break;
		case msgAuthError:
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			break;
		case msgAuthComplete:
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			break;

		}
		// Returning false lets Handler's own handleMessage run as well, which for a plain Handler
		// does nothing.
		return false;
	}

	private void setupPages() {

		for (String title : pageTitles) {
			// The title is passed as the fragment's "title" argument, and the list of fragments is
			// handed to FragmentTabAdapter.
			LoginPageFragment fragment = new LoginPageFragment();
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			fragment.setArguments(bundle);

			fragments.add(fragment);
		}

		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(),
				fragments);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the dot for the selected page, dims the other two and shows the matching
			// tip; positions outside 0 to 2 change nothing.
			Context context = getApplicationContext();
			Drawable fg = ContextCompat.getDrawable(context,R.drawable.page_now);
			Drawable bg = ContextCompat.getDrawable(context,R.drawable.page);
			switch (position) {
			case 0:
				dot0.setImageDrawable(fg);
				dot1.setImageDrawable(bg);
				dot2.setImageDrawable(bg);
				userTips.setText(R.string.userTipsOne);
				break;
			case 1:
				dot1.setImageDrawable(fg);
				dot2.setImageDrawable(bg);
				dot0.setImageDrawable(bg);
				userTips.setText(R.string.userTipsTwo);
				break;
			case 2:
				dot2.setImageDrawable(fg);
				dot0.setImageDrawable(bg);
				dot1.setImageDrawable(bg);
				userTips.setText(R.string.userTipsThree);
				break;
			}

		}

	}
	
	/**
	 * Stores the flag that onCreate reads; commit writes synchronously, so the flag is saved
	 * before the next activity starts.
	 */
	private void saveLoginState() {
		SharedPreferences sp = getSharedPreferences("isLogin", Context.MODE_PRIVATE);  
  	    SharedPreferences.Editor editor = sp.edit();  
  	    editor.putBoolean("isLogin", true); 
  	    editor.commit();
	}

}
