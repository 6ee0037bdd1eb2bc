package com.zalrenex.maas360sdk.util;

import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;

/**
 * Utility class for retrieving Branding data for current MaaS360 Server
 */
public class MaaS360BrandingUtils {

	/**
	 * Get user facing Name of MaaS360 for your client. Can be included in UI of
	 * your app.
	 * 
	 * @return Client name for current MaaS360 Server
	 * @throws SdkNotActivatedException
	 */
	public static String getMaaSAppName() throws SdkNotActivatedException {
		// Throws SdkNotActivatedException when activation has not completed.
		SdkManager sdkManager = SdkManager.getInstance(false);
		return sdkManager.getContext().getBrandedMaasAppName();
	}
}
