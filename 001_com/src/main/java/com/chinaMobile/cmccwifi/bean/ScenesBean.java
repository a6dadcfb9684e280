/*
 * Holds a list of activity scenes. Each scene is tied to a Wi-Fi network by SSID, BSSID and
 * security type, and carries shop details plus a list of offered services. ScenesBean wraps a
 * result code and the list, ScenesData holds one scene, and ScenesServiceBean holds one service.
 * All fields are public and can also be reached through getters and setters.
 */
package com.chinamobile.cmccwifi.bean;

import java.util.List;

/**
 * 活动场景列表
 */
public class ScenesBean {

    public int result;
    /**
     * data is null until it is set; no empty list is created here.
     */
    public List<ScenesData> data;

    public int getResult() {
        return result;
    }

    public List<ScenesData> getData() {
        return data;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setData(List<ScenesData> data) {
        this.data = data;
    }

    /**
     * ScenesData is a non-static inner class, so code that builds one directly needs an existing
     * ScenesBean, as in bean.new ScenesData().
     */
    public class ScenesData {
        public String ssid;
        public String bssid;
        public int security;
        /**
         * canConnect is only a stored flag; nothing here derives it from the security value.
         */
        public boolean canConnect;
        public String shopName;
        public String sceneUrl;
        public String address;
        public String phone;
        public String logoUrl;
        public String poiId;

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getPoiId() {
            return poiId;
        }

        public void setPoiId(String poiId) {
            this.poiId = poiId;
        }

        /**
         * service is declared after the poiId accessors but belongs with the other scene fields.
         * It stays null until setService is called.
         */
        public List<ScenesServiceBean> service;

        public String getSsid() {
            return ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public int getSecurity() {
            return security;
        }

        public boolean isCanConnect() {
            return canConnect;
        }

        public String getShopName() {
            return shopName;
        }

        public String getSceneUrl() {
            return sceneUrl;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public List<ScenesServiceBean> getService() {
            return service;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public void setSecurity(int security) {
            this.security = security;
        }

        public void setCanConnect(boolean canConnect) {
            this.canConnect = canConnect;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public void setSceneUrl(String sceneUrl) {
            this.sceneUrl = sceneUrl;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setService(List<ScenesServiceBean> service) {
            this.service = service;
        }

        /**
         * ScenesServiceBean is an inner class of ScenesData, so building one in code needs a
         * ScenesData instance, which in turn needs a ScenesBean. Each service has a name, an
         * action URL, and an icon given both as an HTTP URL and as a file URL.
         */
        public class ScenesServiceBean {
            public String serviceName;
            public String actionUrl;
            public String iconHttpUrl;
            public String iconFileUrl;

            public String getServiceName() {
                return serviceName;
            }

            public String getActionUrl() {
                return actionUrl;
            }

            public String getIconHttpUrl() {
                return iconHttpUrl;
            }

            public String getIconFileUrl() {
                return iconFileUrl;
            }

            public void setServiceName(String serviceName) {
                this.serviceName = serviceName;
            }

            public void setActionUrl(String actionUrl) {
                this.actionUrl = actionUrl;
            }

            public void setIconHttpUrl(String iconHttpUrl) {
                this.iconHttpUrl = iconHttpUrl;
            }

            public void setIconFileUrl(String iconFileUrl) {
                this.iconFileUrl = iconFileUrl;
            }
        }
    }
}
