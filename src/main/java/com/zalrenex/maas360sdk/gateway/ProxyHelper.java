/*
 * Base for gateway managers, holding state the subclasses share: the proxy config store, a timer,
 * the last proxy start result and an app type. getDelegate falls back to the library's singleton
 * store when none is set. detectAppType works out which MaaS360 app is running by comparing
 * package names. compilePatterns turns host wildcards into case-insensitive regexes.
 */
package com.zalrenex.maas360sdk.gateway;

import com.zalrenex.maas360.android.gateway.config.ProxyConfigStore;
import com.zalrenex.maas360.android.gateway.config.impl.ProxyConfigStoreImpl;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.maas360sdk.core.SdkManager;
import com.zalrenex.maas360sdk.exception.SdkNotActivatedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

public class ProxyHelper {

  private static final String TAG = ProxyHelper.class.getSimpleName();
  protected static enum AppType { WORKPLACE_APP, SECURE_BROWSER, DOCS}
  protected ProxyConfigStore delegate;
  /**
   * Subclasses cancel and clear this timer once a connection answer arrives.
   */
  protected Timer timer;
  protected int resultCode;
  protected AppType appType;

  /**
   * Compares this app's package with the Secure Browser and Docs package names derived from the
   * MaaS360 package. An unactivated SDK also yields the workplace default.
   */
  protected AppType detectAppType() {
    try {
      final SdkManager sdkManager = SdkManager.getInstance(true);
      final String currentPackageName = sdkManager.getApplication().getPackageName();
      final MaaS360Context ctx = sdkManager.getContext();

      if (MaaS360AppUtils.getSecureBrowserPackageName(ctx.getMaaS360PackageName())
          .equals(currentPackageName)) {
        return AppType.SECURE_BROWSER;
      } else if (MaaS360AppUtils.getMaaS360DocsPackageName(ctx.getMaaS360PackageName())
          .equals(currentPackageName)) {
        return AppType.DOCS;
      }
    } catch (SdkNotActivatedException e) {
      AppLogger.info(TAG, e);
    }

    //We return Workplace by default if we don't know any better
    return AppType.WORKPLACE_APP;
  }

  /**
   * Translates wildcards in order: dots are escaped first so the dots added later stay wildcards,
   * then "*" becomes ".*" and "?" becomes ".". For example, " *.corp.com" trims and becomes
   * ".*\.corp\.com". Other regex characters are passed through unchanged. A null list gives an
   * empty result.
   */
  protected List<Pattern> compilePatterns(final List<String> patterns) {
    final List<Pattern> compiledPatterns = new ArrayList<Pattern>();

    if (patterns != null) {

      for (final String pattern : patterns) {
        final Pattern p = Pattern.compile(pattern.trim()
            .replace(".", "\\.")
            .replace("*", ".*")
            .replace("?", "."),
            Pattern.CASE_INSENSITIVE);

        compiledPatterns.add(p);
      }

    }

    return compiledPatterns;
  }

  /**
   * Uses ProxyConfigStoreImpl.INSTANCE unless a subclass has already set delegate.
   */
  protected ProxyConfigStore getDelegate() {
    if (delegate == null) {
      delegate = ProxyConfigStoreImpl.INSTANCE;
    }
    return delegate;
  }
}
