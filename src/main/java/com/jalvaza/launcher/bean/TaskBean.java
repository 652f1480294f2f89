/*
 * Lists running apps that the user may kill, reports memory figures, and kills, locks or unlocks
 * packages. getRunningTasks first groups process ids by package from the running processes. It
 * then walks the running tasks and the running services and builds a TaskInfo only for packages
 * that have a live process and a launch intent. killTaskIfUnlock checks the TaskLocker before
 * calling killTask, which kills each pid and then stops the package by a call chosen from SDK_VER.
 * The single instance comes from get(), and init must run before any other method because it sets
 * the managers and the locker.
 */
package com.jalvaza.launcher.bean;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.model.TaskInfo;
import com.jalvaza.launcher.model.TaskLocker;
import com.jalvaza.launcher.view.MyLauncherSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Task bean
 */
public class TaskBean {
   
	 /**
	  * API level that killTask uses to choose between restartPackage and killBackgroundProcesses;
	  * init sets it and forces it to 7 on 2.1 builds.
	  */
	 private int SDK_VER;


	 /**
	  * Packages skipped while grouping processes, so they never reach the task list and are never
	  * offered for killing.
	  */
	 private static final String LAUNCHER_PACKAGE = "com.jalvaza.launcher";
	    private static final String SCREENLOCK_PACKAGE = "com.lxf";
	    
	 private ActivityManager sActivityManager;
	    private PackageManager sPackageManager;
	    
	    /**
	     * Task locker
	     * 任务锁
	     */
	    private TaskLocker sTaskLocker;
	    
	    
	    
	    /**
	     * Bytes in a megabyte, the divisor getAvailMemory uses to turn availMem into MB.
	     */
	    private static final long MB = 1024*1024;
	    /**
	     * Task load listener
	     */
	    public interface OnTaskLoad {
	        public void onAdd(Object info);
	    }

	    private static TaskBean sInstance = null;
	    /**
	     * Get instance
	     * @return
	     */
	    public static TaskBean get() {
	        // Builds the instance on the first call and initializes it with the application
	        // context; every later call returns that same object.
	        if (sInstance == null) {
	            sInstance = new TaskBean();
	            sInstance.init(LauncherApplication.getInstance());
	        }
	        return sInstance;
	    }

	    private TaskBean() {
	        sInstance = this;
	    }

	    /**
	     * Initialize
	     * @param context
	     */
	    public final void init(Context context) {
	        // Every other member reads these fields, so nothing in the class works until init has
	        // run.
	        sTaskLocker = new TaskLocker(context);
	        sActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        sPackageManager = context.getPackageManager();
	        SDK_VER = Build.VERSION.SDK_INT;
	        // Build.VERSION.SDK is the API level as a string; a value starting with "2.1" sets
	        // SDK_VER to 7, so killTask takes the restartPackage branch.
	        if (Build.VERSION.SDK.startsWith("2.1")) {
	        	SDK_VER = 7; // 2.1 做一下特殊处理
	        }
	    }

	    /**
	     * Get all system running tasks
	     * @param listener task load listener
	     * @return TaskInfo data list
	     */
	    public final ArrayList<TaskInfo> getRunningTasks(Context context,OnTaskLoad listener) {
	    	
	    	 List<ActivityManager.RunningAppProcessInfo> procList = sActivityManager
	                 .getRunningAppProcesses();
	    	PackageManager pm = sPackageManager;
	    	
	        // Maps each package name to every pid whose process lists it, because one process can
	        // host several packages and one package can run in several processes. For example,
	        // process 1200 with packages {a, b} and process 1300 with {a} give a -> [1200, 1300]
	        // and b -> [1200].
	        HashMap<String, ArrayList<Integer>> pkgList = new HashMap<String, ArrayList<Integer>>();
	        
	        // procList can be null; the method then returns an empty list and queries neither
	        // tasks nor services.
	        ArrayList<TaskInfo> applist = new ArrayList<TaskInfo>(procList != null ?procList.size() : 0);
	        if (procList == null) {
	            return applist;
	        }
	        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
	            // Entries with pid 0 are skipped so that no pid of 0 ever ends up in a TaskInfo
	            // for killTask.
	            if (procInfo.pid == 0) {
	                continue;
	            }
	            String[] pkgs = procInfo.pkgList;
	            for (String pkg : pkgs) {
	            	
	                // 不能杀Launcher自己
	                if (pkg.equals(LAUNCHER_PACKAGE)) { 
	                    continue;
	                }

	                if (pkg.equals(SCREENLOCK_PACKAGE)) { 
	                    continue;
	                }
	                try {
	                    // 此进程包名是否已添加
	                    if (!pkgList.containsKey(pkg) ) {
	                        // 此进程包名未添加
	                        ArrayList<Integer> pids = new ArrayList<Integer>();
	                        pids.add(procInfo.pid);
	                        // 添加到进程包名列表
	                        pkgList.put(pkg, pids);
	                    } else {
	                        // 此进程包名已添加
	                        ArrayList<Integer> pids = pkgList.get(pkg);
	                        // 添加到进程PID列表
	                        pids.add(procInfo.pid);
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        
	        // Takes up to 150 running tasks; each task's base activity names both the package and
	        // the icon to show.
	        List<ActivityManager.RunningTaskInfo> taskList = sActivityManager
	                .getRunningTasks(150);
	        
	        
	        for(ActivityManager.RunningTaskInfo taskInfo : taskList) {
	        	final ComponentName activity = taskInfo.baseActivity;
		         final String pkg = activity.getPackageName();
	        	 // Only tasks whose package owns a live process found above become entries, and
	        	 // the entry carries that package's whole pid list.
	        	 if (pkgList.containsKey(pkg) ) {
	        		 try {
		        		 // Packages with no launcher entry, such as background-only ones, are left
		        		 // out.
		        		 if (pm.getLaunchIntentForPackage(pkg) == null) {
		     	                continue;
		     	        }
		                
		        		 final PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
		        		 
		        		 final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		        		 
		        		 final TaskInfo info = new TaskInfo();
		        		 Intent intent = new Intent();
				         intent.setComponent(activity);
				         
				         info.iconDrawable =LauncherApplication.getIconCache()
				         .getIconByIntent(intent);
		        		 
		        		 info.title = applicationInfo.loadLabel(pm);
		        		 info.pids = pkgList.get(pkg);
		        		 info.componentName = activity;
		        		 
		        		 // Any existing entry that TaskInfo.equals matches is removed before
		        		 // appending, so a package met again takes the place of its earlier entry.
		        		 applist.remove(info);
		        		 applist.add(info);
	        		 }catch (PackageManager.NameNotFoundException e) {
	 					e.printStackTrace();
	 				}
	        	 }
	        }
	        
	        
	        // A second pass adds packages kept alive by up to 150 running services, using the same
	        // process and launch-intent checks as the task pass.
	        List<ActivityManager.RunningServiceInfo> servicesList = sActivityManager
	                .getRunningServices(150);
	        
	        for(ActivityManager.RunningServiceInfo serviceInfo : servicesList) {
	        	final ComponentName serviceComponent = serviceInfo.service;
		         final String pkg = serviceComponent.getPackageName();
	        	 if (pkgList.containsKey(pkg) ) {
	        		 try {
		        		 if (pm.getLaunchIntentForPackage(pkg) == null) {
		     	                continue;
		     	        }
		        		  final TaskInfo info = new TaskInfo();
		                
		        		 final ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, 0);
		        		 
		        		 // The entry keeps a component with an empty class name, which only
		        		 // carries the package; the icon is still looked up by the real service
		        		 // component.
		        		 final ComponentName component = new ComponentName(pkg,"");
		        		 Intent intent = new Intent();
				         intent.setComponent(serviceComponent);
				         info.iconDrawable =LauncherApplication.getIconCache()
				         .getIconByIntent(intent);
		        		 info.title = applicationInfo.loadLabel(pm);
		        		 info.pids = pkgList.get(pkg);
		        		 info.componentName = component;
		        		 applist.remove(info);
		        		 applist.add(info);
	        		 }catch (Exception e) {
	 					e.printStackTrace();
	 				}
	        	 }
	        }
	        
	        return applist;
	    }
	    public ActivityManager.MemoryInfo getMemoryInfo(Context context) {
	    	// Fills a fresh MemoryInfo snapshot from the ActivityManager on each call.
	    	final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
	    	sActivityManager.getMemoryInfo(info);
	    	return info;
	    }

	    /**
	     * Get available memory
	     * 获得可用内存
	     * @return
	     */
	    public int getAvailMemory() {
	    	final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
	    	sActivityManager.getMemoryInfo(info);
	    	// Whole megabytes, rounded down: an availMem of 536870912 bytes gives 512.
	    	return (int) (info.availMem / MB);
	    }
	    
	    /**
	     * Get total memory
	     * 获得总内存
	     * @return
	     */
	    public static int getTotalMemory() {
	    	 // Returns total RAM in MB, or -1 when reading or parsing fails. It runs cat on
	    	 // /proc/meminfo and reads only the first line, whose value is in kB.
	    	 long totalMemory = -1;
    	    String totalMemorySize;
		     String str1 = "/proc/meminfo";// 系统内存信息文件
		     String str2;
		     Process process = null;
		     BufferedReader bufReader = null;
		     try {
		 	    process = Runtime.getRuntime().exec("cat " + str1);
			    bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			    str2 = bufReader.readLine();
			    // Every run of non-digits is removed, so "MemTotal:  2048000 kB" becomes
			    // "2048000", and 2048000 / 1024 returns 2000.
			    totalMemorySize = str2.replaceAll("[^\\d]+", "");
			    bufReader.close();
			    totalMemory = Integer.parseInt(totalMemorySize);
	        } catch (Exception e) {
	    	    e.printStackTrace();
	            return -1;
	        } finally {
	            if (bufReader != null) {
	                try {
	                    bufReader.close();
	                } catch (Exception ignored) {
	                }
	            }
	            if (process != null) {
	                process.destroy();
	            }
	        }
	        return (int) (totalMemory / 1024);
	    	
        }
	    
	    public boolean isAppLock(String packageName) {
	    	return sTaskLocker.isLock(packageName);
	    }

	    
	    public TaskLocker getTaskLocker(){
	    	return sTaskLocker;
	    }
	    /**
	     * 如果非锁定进程，则杀死任务
	     * @param task
	     * @return
	     */
	    public final boolean killTaskIfUnlock(TaskInfo task) {
	        // The lock check and the kill both use the package of the task's stored component.
	        final String pkgName = task.componentName.getPackageName();
	        // Locked packages are never killed; false tells the caller nothing was done.
	        if (sTaskLocker.isLock(pkgName)) {
	            return false;
	        }
	        killTask(pkgName, task.pids);
	        
	        // After killing the SCREENLOCK_PACKAGE package, a message with arg1 5 is sent to
	        // MyLauncherSettings.handler when that handler exists.
	        if(pkgName.equals(SCREENLOCK_PACKAGE)){
	        	if(MyLauncherSettings.handler != null){
	    			Message msg = new Message();
	        		msg.arg1 = 5;
	        		MyLauncherSettings.handler.sendMessage(msg);
	        	}
	        }
	        return true;
	    }

	    /**
	     * Kill task
	     * @param pkgName
	     * @param pids
	     */
	    public final void killTask(String pkgName, ArrayList<Integer> pids) {
	    	// Each listed pid is killed first; a null pid list skips this step, and the package is
	    	// still stopped below.
	    	if(pids != null) {
	    		for(int id : pids) {
	    			android.os.Process.killProcess(id);
	    		}
	    	}
	        // Below API 8 the package is stopped with restartPackage. Otherwise
	        // killBackgroundProcesses is looked up by name through reflection, and any lookup or
	        // call failure is printed and ignored.
	        if (SDK_VER < 8) {
	            sActivityManager.restartPackage(pkgName);
	        } else {
	            try {
	                Method forceStopPackage = ActivityManager.class
	                        .getMethod("killBackgroundProcesses", String.class);
	                forceStopPackage.invoke(sActivityManager, pkgName);
	            } catch (NoSuchMethodError e) { 
	                e.printStackTrace();
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            } catch (SecurityException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            } catch (InvocationTargetException e) {
	                e.printStackTrace();
	            } catch (NoSuchMethodException e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    /**
	     * Lock application into lockApp list
	     * @param packageName
	     */
	    public final void lockApp(String packageName) {
	        // Lock state is kept by TaskLocker; killTaskIfUnlock then refuses to kill this
	        // package.
	        sTaskLocker.addLock(packageName);
	    }

	    /**
	     * Unlock application
	     * @param packageName
	     */
	    public final void unlockApp(String packageName) {
	        // Once the lock is removed, killTaskIfUnlock may kill the package again.
	        sTaskLocker.removeLock(packageName);
	    }
}
