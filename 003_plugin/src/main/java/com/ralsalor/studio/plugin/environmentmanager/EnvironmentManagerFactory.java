/*
 * Hands out one cached EnvironmentManager per Environment, choosing the concrete manager class
 * with a switch on the first request. It also caches the platform sources version fetched from
 * BuilderUtils. Both caches live in static fields and are filled lazily under the class lock.
 */
package com.ralsalor.studio.plugin.environmentmanager;

import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.type.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * Small factory making sure only one instance of {@link EnvironmentManager} is created per environment.
 */
@SuppressWarnings("deprecation")
public class EnvironmentManagerFactory {
	
	/**
	 * Created on the first get and sized to the number of Environment constants; after that each
	 * entry is written only once per environment.
	 */
	private static volatile Map<Environment, EnvironmentManager> cache;
	/**
	 * Filled only through the includeNativePlatformSourcesVersion == true path.
	 */
	private static volatile Version sourceVersion;

	/**
	 * Because the method is static synchronized, every map lookup and put runs while holding
	 * EnvironmentManagerFactory.class, the same lock taken in getPlatformSourcesVersion.
	 */
	public static synchronized EnvironmentManager get(Environment env) {
		if (cache == null) {
			synchronized (EnvironmentManagerFactory.class) {
				if (cache == null) {
					cache = new HashMap<Environment, EnvironmentManager>(Environment.values().length);
				}
			}
		}

		EnvironmentManager em = cache.get(env);
		// A miss builds the manager once, and every later call with the same env returns that
		// instance.
		if (em == null) {
			
			switch (env) { 
                case ANDROID: em = new AndroidManager();
                break;
                case IPHONE: em = new IPhoneManager();
                break;
                case IPAD: em = new IPadManager();
                break;
                case BLACKBERRY: em = new BlackberryManager();
                break;
                case BLACKBERRY10: em = new Blackberry10Manager();
                break;
                case WINDOWSPHONE: em = new WindowsPhoneManager();
                break;
                case WINDOWSPHONE8: em = new WindowsPhone8Manager();
                break;
                case MOBILEWEBAPP: em = new MobileWebAppManager();
                break;
                case AIR: em = new AirManager();
                break;
                case FACEBOOK: em = new FacebookManager();
                break;
                case IGOOGLE: em = new IGoogleManager();
                break;
                case DASHBOARD: em = new MacManager();
                break;
                case EMBEDDED: em = new WebManager();
                break;
                case VISTA: em = new WindowsManager();
                break;
                case WINDOWS8: em = new Windows8Manager();
                break;
                // COMMON, and any constant without a case, throws here. Nothing is cached for it,
                // so each later call throws again.
                default:
				throw new RuntimeException("Unable to create an EnvironmentManager from '" + env + "'");
			}
			// The manager is cached only after construction succeeds.
			cache.put(env, em);
		}

		return em;
	}

	/**
	 * Returns the platform sources version.
	 *
	 * @param includeNativePlatformSourcesVersion the include native platform sources version
	 * @return if <code>includeNativePlatformSourcesVersion</code> is <code>true</code>, the platform sources version (cached after the first call);
	 *         otherwise the latest application platform sources version
	 */
	public static Version getPlatformSourcesVersion(boolean includeNativePlatformSourcesVersion) {
		if (includeNativePlatformSourcesVersion) {
			// Checks once without the lock and again inside it, so BuilderUtils is normally
			// queried once. If it returns null, the next call queries it again.
			if (sourceVersion == null) {
				synchronized (EnvironmentManagerFactory.class) {
					if (sourceVersion == null) {
						sourceVersion = BuilderUtils.getPlatformSourcesVersion();
					}
				}
			}
			return sourceVersion;
		} else {
			// This path is not cached; each call asks BuilderUtils for the latest version.
			return BuilderUtils.getLatestRalsalorApplicationPlatformSourcesVersion();
		}

	}
}
