package com.nornenex.LotteryAnalyser;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nornenex.FileUtils;
import com.nornenex.lottery.CommonLottery;
import com.nornenex.lottery.LotteryInfo;
import com.nornenex.lottery.LotteryManager;
import com.nornenex.lottery.X.IArguments;
import com.nornenex.wx.JsUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Holds the arguments shared by all pages and the lottery that the pages work on. On start it
 * lays out the data folder that LotteryMgr reads.
 */
public class LotteryApplication extends Application implements IArguments {
	private static final String TAG = LotteryApplication.class.getSimpleName();

	private final HashMap<String, String> arguments = new HashMap<String, String>();
	private CommonLottery lottery = null;
	private AuthorTools authorTools;

	@Override
	public void onCreate() {
		super.onCreate();
		authorTools = new AuthorTools(this);
		prepareLotteryData();
	}

	/**
	 * First run: the folder, the mgr file from the assets and an empty data file for each
	 * lottery that mgr names; what is already there stays.
	 */
	private void prepareLotteryData() {
		File dir = new File("/data/data/" + getPackageName() + "/lottery_data");
		File mgrFile = new File(dir, "mgr");
		dir.mkdirs();
		if (!mgrFile.exists()) {
			FileUtils.writeFile(mgrFile, JsUtils.getJsCodeFromAsset(this, "lottery_data/mgr"));
		}
		LotteryManager mgr = new LotteryManager();
		mgr.init(dir.getPath());
		try {
			for (LotteryInfo info : mgr.getLotteryInfos()) {
				new File(dir, info.file).createNewFile();
			}
		} catch (IOException e) {
			Log.w(TAG, "lottery data files not made: " + e);
		}
	}

	public AuthorTools getAuthorTools() {
		return authorTools;
	}

	@Override
	public String getArgument(String argumentName) {
		return arguments.get(argumentName);
	}

	@Override
	public void putArgument(String argumentName, String argV) {
		arguments.put(argumentName, argV);
	}

	@Override
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The new lottery becomes the current one even when its file does not load.
	 */
	@Override
	public boolean initLotteryInstance(int type, String configName) {
		lottery = CommonLottery.generateLottery(type);
		return lottery != null && lottery.loadFromBinFile(configName);
	}

	@Override
	public CommonLottery getLotteryInstance() {
		return lottery;
	}
}
