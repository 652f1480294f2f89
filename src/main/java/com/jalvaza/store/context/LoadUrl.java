package com.jalvaza.store.context;

/**
 * STAND-IN. Buying a paid store resource needs the store's billing service, which this build does
 * not have. buyTheme therefore never takes a payment and never reports one: it always answers
 * "1000" (payment failed), so the callers show R.string.fail_pay and start no download. Nothing
 * here marks a resource as bought.
 */
public class LoadUrl {

	/**
	 * Result codes the callers know: "1" paid, "1000" payment failed, "1002" no such user,
	 * "1005" not enough funds. Always "1000" here.
	 */
	public static String buyTheme(String price, int resourceId) {
		return "1000";
	}
}
