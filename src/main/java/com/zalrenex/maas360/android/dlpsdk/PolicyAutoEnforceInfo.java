package com.zalrenex.maas360.android.dlpsdk;

/**
 * This interface provides information about which part of the policy is to be auto enforced. 
 */
public interface PolicyAutoEnforceInfo {

	/**
	 * Provides if restrict copy paste is to be auto enforced
	 * @return If copy paste needs to be auto enforced
	 */
	boolean shouldAutoEnforceRestrictCopyPaste();
	/**
	 * Provides if restrict screenshot is to be auto enforced
	 * @return If restrict screenshot needs to be auto enforced
	 */
	boolean shouldAutoEnforceRestrictScreenshot();
	
	/**
	 * Provides if restrict export is to be auto enforced
	 * @return If export needs to be auto enforced
	 */
	boolean shouldAutoEnforceRestrictExport();
	
	/**
	 * Provides if enterprise gateway is to be auto enforced
	 * @return If enterprise gateway needs to be auto enforced
	 */
	boolean shouldAutoEnforceEnterpriseGateway();
	/**
	 * Provides if rooted device restriction is to be auto enforced
	 * @return If rooted device restriction needs to be auto enforced
	 */
	boolean shouldAutoEnforceRootedDeviceRestriction();
	
	/**
	 * Provides if file import restriction is to be auto enforced
	 * @return If file import restriction needs to be auto enforced
	 */
	boolean shouldAutoEnforceRestrictImport();
	
	/**
	 * Provides if restrict print is to be auto enforced
	 * @return If restrict print needs to be auto enforced
	 */
	boolean shouldAutoEnforceRestrictPrint();
	
	/**
	 * Provides if restrict share is to be auto enforced
	 * @return If restrict share needs to be auto enforced
	 */
	boolean shouldAutoEnforceRestrictShare();

}
