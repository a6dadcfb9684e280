/*
 * Thin wrapper over CMCCProviderHelper that reads and replaces the stored package records through
 * a ContentResolver.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;

import com.chinamobile.cmccwifi.datamodule.BusinessModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.util.List;

public class MealHelper {
	public List<BusinessModule> queryBusinessList(ContentResolver resolver,
			String pkgType) {
		return CMCCProviderHelper.queryBusiness(resolver, pkgType);
	}

	public BusinessModule queryFirstBusiness(ContentResolver resolver) {
		List<BusinessModule> businessModules = CMCCProviderHelper
				.queryBusiness(resolver, "0");
		if (businessModules != null && businessModules.size() > 0) {
			return businessModules.get(0);
		}
		return null;
	}

	public void saveSetMeals(ContentResolver resolver,
			List<BusinessModule> businessModules) {
		// A null or empty list leaves the stored records untouched; otherwise the old records are
		// deleted before each new one is added.
		if (businessModules != null && businessModules.size() > 0) {
			CMCCProviderHelper.deleteSetMeal(resolver);
			for (BusinessModule business : businessModules) {
				LogUtil2.logInfo("MealHelper", business.getPkgDesc() + "    "
						+ business.getPkgType() + "   " + business.getPkgName());
				CMCCProviderHelper.addSetMeal(resolver, business);
			}
		}

	}

}
