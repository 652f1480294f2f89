/*
 * Holds process-wide constants for the launcher: the network state codes that
 * LauncherHttpService.checkNetworkStatus returns, HTTP timeout and buffer settings, news category
 * numbers and feed URLs. CURRENT_NETWORK_STATE_TYPE is a mutable static that starts at
 * NETWORK_STATE_IDLE; the request methods in LauncherHttpService use a proxy only while it holds
 * the CMWAP or CTWAP code.
 */
package com.jalvaza.launcher.common;

/**
 * 全局设置类
 *
 */
public class GlobalConfig {
	
	/** 网络状态  监控  开始=======*/
	/**
	 * 无网络 
	 */
	public static final int NETWORK_STATE_IDLE = 0;
	/**
	 * wifi 状态
	 */
	public static final int NETWORK_STATE_WIFI = 1;
	/**
	 * 2g或者3g 网络状态
	 */
	public static final int NETWORK_STATE_CMNET = 2;
	/**
	 * 彩信 中国移动 cmwap
	 */
	public static final int NETWORK_STATE_CMWAP = 3;
	/**
	 * 彩信 中国电信 cn = ctwap
	 */
	public static final int NETWORK_STATE_CTWAP = 4; 
	
	//当前网络状态类型  有这里获取=======================
	public static int CURRENT_NETWORK_STATE_TYPE = GlobalConfig.NETWORK_STATE_IDLE; // 默认为无网络状态

	/**
	 * Both timeouts are milliseconds and are read at each request, so changing these non-final
	 * fields affects later calls: 20 s to connect, 30 s to wait for data.
	 */
	public static int HTTP_CONNECTION_TIMEOUT = 20000;
    public static int HTTP_SO_TIMEOUT = 30000;
    /**
     * Only the HttpClient-based GET and POST paths apply this buffer size; the HTTPS path does
     * not.
     */
    public static int HTTP_SOCKET_BUFFER_SIZE = 8192; //发送接收数据的缓冲区大小
    
    //新浪接口-----------------start------------------
    public static final int SINA_DAY_ADVER_HEADLINE = 1; //头条
    public static final int SINA_DAY_ADVER_INTERNATION = 2; //国际
    public static final int SINA_DAY_ADVER_SOCIETY = 3; //社会
    public static final int SINA_DAY_ADVER_SPORTS = 4; //体育
    public static final int SINA_DAY_ADVER_PLAY = 5; //娱乐
    public static final int SINA_DAY_ADVER_ECONOMICS = 6; //财经
    public static final int SINA_DAY_ADVER_TECHNOLOGY = 7; //科技
    public static final int SINA_DAY_ADVER_MILITARY = 8; //军事
   
    /**
     * These category URLs differ from each other only in their cid value.
     */
    public static final String SINA_URL_CAIJING = "http://data.3g.sina.com.cn/api/index_json.php?wm=b125&cid=9&version=6&psize=5&param=1&rss=0"; //财经
    public static final String SINA_URL_YULE = "http://data.3g.sina.com.cn/api/index_json.php?wm=b125&cid=10&version=6&psize=5&param=1&rss=0" ;//娱乐
    public static final String SINA_URL_GUOJI = "http://data.3g.sina.com.cn/api/index_json.php?wm=b125&cid=5&version=6&psize=5&param=1&rss=0" ;//国际
    public static final String SINA_URL_KEJI = "http://data.3g.sina.com.cn/api/index_json.php?wm=b125&cid=11&version=6&psize=5&param=1&rss=0" ;//科技
    public static final String SINA_URL_JUNSHI = "http://data.3g.sina.com.cn/api/index_json.php?wm=b125&cid=8&version=6&psize=5&param=1&rss=0" ;//军事
    public static final String SINA_URL_TIYU = "http://data.3g.sina.com.cn/api/index_json.php?wm=b125&cid=7&version=6&psize=5&param=1&rss=0" ;//体育
    public static final String SINA_URL_SHEHUI = "http://data.3g.sina.com.cn/api/index_json.php?wm=b125&cid=6&version=6&psize=5&param=1&rss=0" ;//社会
    public static final String SINA_URL_GUONEI = "http://data.3g.sina.com.cn/api/t/operating/api.php?wm=b125&type=news&format=json&psize=5&page=1" ;//国内,与其他类的接口不一样
    //新浪接口-----------------end------------------

    protected void finalize () throws Throwable{
    	// Prints a marker when the collector finalizes an instance, then defers to
    	// Object.finalize.
    	System.out.println("=============finalize");
        super.finalize();
    }

}
