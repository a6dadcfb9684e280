/*
 * Gives callers holding a ContentResolver the provider helper's city queries. Lookup and update by
 * cid pass straight through, while the default-city lookup reloads the full city list into the
 * shared field before choosing from it.
 */
package com.chinamobile.cmccwifi.business;

import android.content.ContentResolver;

import com.chinamobile.cmccwifi.datamodule.CityModule;
import com.chinamobile.cmccwifi.provider.CMCCProviderHelper;

import java.util.ArrayList;
import java.util.List;

public class CityHelper {
    private List<CityModule> citys;
    public CityHelper() {
        citys = new ArrayList<CityModule>();
    }
    
    public String getByCidCityName(ContentResolver resolver, int cid) {
        return CMCCProviderHelper.getByCidCityName(resolver, cid);
    }
    
    public void updateCity(ContentResolver resolver, int cid) {
        CMCCProviderHelper.updateCity(resolver, cid);
    }

    /**
     * Returns the first city whose isDefault is "1", else the first city listed, or null when the
     * provider returns null or an empty list.
     */
    public CityModule getCityDefault(ContentResolver resolver) {
        // Replaces the list built in the constructor, so citys may be null after this call.
        citys = CMCCProviderHelper.getAllCity(resolver,false);

        if (citys != null && citys.size()>0) {
            for (int i = 0; i < citys.size(); i++) {
                if (citys.get(i).getIsDefault().equals("1")) {
                    return citys.get(i);
                }
            }
            return citys.get(0);
        }
        else return null;
    }
}
