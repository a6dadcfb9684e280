/*
 * Lazily created singleton that stands in for a roaming implementation loaded at runtime from a
 * jar. initialize resolves the app's database and files directories and compares the stored app
 * version code with the installed one, deleting three roaming data files after a version change.
 * It then has RoamingJarInstaller copy the jar and loads the implementation through a
 * DexClassLoader and its static sharedInstance method. Options set before that are kept in the
 * options map and replayed into the implementation once it loads; afterwards they are both stored
 * and forwarded. connect, disconnect, authenticate, getConfig and getState throw BaseNetHelper
 * until initialize has loaded the implementation.
 */
package com.ixtetor.wifi.roaming;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixtetor.wifi.util.IxtetorLog;
import com.ixtetor.wifi.util.AppVersion;
import com.ixtetor.wifi.util.FileUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class IxtetorRoamingLoader implements IxtetorRoaming {

	private final static String TAG = "g";

	private Context context;
	private static IxtetorRoamingLoader instance;
	/**
	 * Null until loadImpl returns an object; the forwarding methods test it to decide between
	 * throwing and delegating.
	 */
	private IxtetorRoaming impl;
	
	private String databaseDir;
	private String filesDir;
	
	/**
	 * Latest value per option, whatever its type; initialize replays it into impl, so setOption
	 * may be called before initialize.
	 */
	private HashMap<IxtetorOption, Object> options = new HashMap<IxtetorOption,Object>();
	
	/**
	 * Deletes the config, pb and db data files in the database directory; the results of
	 * FileUtils.deleteFile are ignored, so a missing file is simply skipped.
	 */
	private void deleteRoamingFiles(String databaseDir){
		String cfgFile = databaseDir + File.separator +"roamingcfg.dat";
		FileUtils.deleteFile(cfgFile);
		
		String pbFile = databaseDir + File.separator + "roamingpb.dat";
		FileUtils.deleteFile(pbFile);

		String db = databaseDir + File.separator + "roamingdb.dat";
		FileUtils.deleteFile(db);
	}

	@Override
	public int initialize(Context context) {
		Log.d(TAG, "Initialize module ...");
		this.context = context;
		

		// The parent of a database path is the database directory that deleteRoamingFiles cleans;
		// the name tempdb only serves to build that path.
		this.databaseDir = this.context.getDatabasePath("tempdb").getParent();
		this.filesDir = this.context.getFilesDir().getAbsolutePath();
		
		int localVersionCode = getVersionCode(this.context);
		int currentVersionCode = AppVersion.getPackageVersionCode(this.context);
		// 0 is getVersionCode's default when nothing was saved. Example: stored 0 and installed 12
		// saves 12 and keeps the files; stored 11 and installed 12 deletes the three files and
		// saves 12; stored 12 changes nothing. If AppVersion cannot read the code it returns 0,
		// which is saved, so the next run again looks like a first run.
		if(0 == localVersionCode){
			Log.i(TAG, "First run of App");
			saveVersionCode(this.context,currentVersionCode) ;
		}
		else if(localVersionCode != currentVersionCode){
			Log.i(TAG, "App had a replaced install");
			//删除cfg pb db文件
			deleteRoamingFiles(this.databaseDir);
			saveVersionCode(this.context,currentVersionCode);
		}
		
		final String ROAMING_JAR = this.filesDir + File.separator + "roamingimpl.jar";
		// The installer's return code is ignored; loading below runs whether or not the copy
		// worked.
		new RoamingJarInstaller().init(context, ROAMING_JAR);

		String roamingModule = "com.ixtetor.wifi.roamingimpl.IxtetorRoamingImpl";
		// The cast fails with ClassCastException if the loaded class does not implement
		// IxtetorRoaming.
		impl = (IxtetorRoaming) loadImpl(context, ROAMING_JAR, roamingModule);
		

		// impl is null when loadImpl failed, and 1000 is returned, the same code
		// RoamingJarInstaller uses for its failures.
		if (impl != null){
			// Replays each stored option through the overload matching its runtime type, in
			// HashMap order, before impl.initialize runs.
			for(IxtetorOption option :options.keySet()){
				Object data = options.get(option);
				if(data instanceof String){
					impl.setOption(option, (String)data);
				}else if(data instanceof LogLevel){
					impl.setOption(option, (LogLevel)data);
				}else if(data instanceof Boolean){
					impl.setOption(option, ((Boolean)data).booleanValue());
				}else if(data instanceof Integer){
					impl.setOption(option, ((Integer)data).intValue());
				}
			}
			
			return impl.initialize(context);
		}
		else
			return 1000;
	}

	/**
	 * Creates the instance on first call, re-checking inside the class lock so two racing threads
	 * do not both create one.
	 */
	public static IxtetorRoamingLoader getInstance() {
		if (instance == null) {
			synchronized (IxtetorRoamingLoader.class) {
				if (instance == null)
					instance = new IxtetorRoamingLoader();
			}
		}

		return instance;
	}

	@Override
	public RoamingEntry getConfig(String aKey) {
		if (impl == null)
			throw new BaseNetHelper("Ixtetor Lib Uninitialized");

		return impl.getConfig(aKey);
	}

	/**
	 * Reads the app version code last saved in default shared preferences, or 0 if none was saved.
	 */
	public int getVersionCode(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt("VersionCode", 0);
	}

	/**
	 * commit writes synchronously and returns whether it succeeded; initialize ignores that
	 * result.
	 */
	public boolean saveVersionCode(Context context, int versionCode) {
		SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		e.putInt("VersionCode", versionCode);
		return e.commit();
	}

	@Override
	public int authenticate(String userName, String password, String token) {
		if (impl == null)
			throw new BaseNetHelper("Ixtetor Lib Uninitialized");

		return impl.authenticate(userName, password, token);
	}

	@Override
	public int connect() {
		if (impl == null)
			throw new BaseNetHelper("Ixtetor Lib Uninitialized");

		return impl.connect();
	}

	@Override
	public int disconnect() {
		if (impl == null)
			throw new BaseNetHelper("Ixtetor Lib Uninitialized");

		return impl.disconnect();
	}

	/**
	 * Each setOption overload records the value first, so it survives until initialize replays it;
	 * before loading it returns 0 without forwarding.
	 */
	@Override
	public int setOption(IxtetorOption option, boolean data) {
		options.put(option,data);
		if (impl != null)
			return impl.setOption(option, data);
		return 0;
	}

	@Override
	public int setOption(IxtetorOption option, String data) {
		options.put(option,data);
		if (impl != null)
			return impl.setOption(option, data);
		return 0;
	}
	@Override
	public int setOption(IxtetorOption option, LogLevel data){
		options.put(option,data);
		if (impl != null)
			return impl.setOption(option, data);
		return 0;
	}
	@Override
	public int setOption(IxtetorOption option, int data){
		options.put(option,data);
		if (impl != null)
			return impl.setOption(option, data);
		return 0;
	}
	
	@Override
	public int getState(){
		if (impl == null)
			throw new BaseNetHelper("Ixtetor Lib Uninitialized");

		return impl.getState();
	}

	/**
	 * Loads className from the jar through a DexClassLoader that uses the files directory for its
	 * optimized output and the app's class loader as parent, then calls the class's no-argument
	 * static sharedInstance, for which invoke ignores the receiver argument.
	 */
	private Object loadImpl(Context applicationContext, String ROAMING_JAR,
			String className) {
		Class implClass;
		try {
			implClass = Class.forName(
					className,
					true,
					new DexClassLoader(ROAMING_JAR, applicationContext
							.getFilesDir().getAbsolutePath(), null,
							applicationContext.getClassLoader()));
			if (implClass == null) {
				return null;
			}

			try {
				Method sharedInstanceMethod = implClass.getDeclaredMethod(
						"sharedInstance", new Class[0]);
				// Reflection failures caught here are logged through IxtetorLog and end in null;
				// anything uncaught, such as an Error thrown while the class initializes,
				// propagates to initialize.
				try {
					return sharedInstanceMethod.invoke(implClass,
							new Object[0]);
				} catch (IllegalArgumentException e) {
					IxtetorLog.logException(TAG, e);
				} catch (InvocationTargetException e) {
					IxtetorLog.logException(TAG, e);
				}
			} catch (SecurityException e) {
				IxtetorLog.logException(TAG, e);
			} catch (NoSuchMethodException e) {
				IxtetorLog.logException(TAG, e);
			}
		} catch (ClassNotFoundException e1) {
			IxtetorLog.logException(TAG, e1);
		} catch (IllegalAccessException e1) {
			IxtetorLog.logException(TAG, e1);
		}

		return null;
	}
}
