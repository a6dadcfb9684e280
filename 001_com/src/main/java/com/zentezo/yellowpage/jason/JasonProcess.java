/*
 * Turns JSON response bodies, each wrapping its payload in a top-level "result" object, into
 * province, city, service, catalog, number-page and activity entities, or into ordered id lists.
 * Every parse method returns null on a JSONException instead of throwing it, so null marks a
 * failed parse. The number, service and catalog parsers fill list fields shared across calls on
 * one instance. Before parsing they take a snapshot of the old list, and they put it back if the
 * parse fails. The service and catalog results are written to their database managers only after
 * the whole body parses.
 */
package com.zentezo.yellowpage.jason;

import android.text.TextUtils;

import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.ServiceDBManager;
import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some methods return their list field itself rather than a copy, so a list a caller got earlier
 * is cleared and refilled by the next call of that method on the same instance.
 */
public class JasonProcess {

    /**
     * Filled and returned by parseNumbersList. After a JSONException it holds the previous call's
     * pages again.
     */
    private ArrayList<NumberEntity> numbersList;
    /**
     * Filled by parseGetSvcList and given to ServiceDBManager.saveAll only after a full parse.
     * After a JSONException it holds the previous result again.
     */
    private ArrayList<ServiceEntity> serviceList;
    /**
     * Filled by parseProvinces only. Unlike the other three lists, it is not restored when a parse
     * fails.
     */
    private ArrayList<ProvinceEntity> provinceList;
    /**
     * Filled by parseGetCatalogList and saved through CatalogDBManager only after a full parse.
     * After a JSONException it holds the previous result again.
     */
    private ArrayList<CatalogEntity> catalogList;

    /**
     * All lists start empty, so a failing first call leaves or restores an empty list.
     */
    public JasonProcess() {
        numbersList = new ArrayList<NumberEntity>();
        serviceList = new ArrayList<ServiceEntity>();
        provinceList = new ArrayList<ProvinceEntity>();
        catalogList = new ArrayList<CatalogEntity>();
    }

    /**
	 * 省份列表解析
	 * @param rspBody 接口返回结果
	 * @return ProvinceEntity 省份实体
	 */
    public ArrayList<ProvinceEntity> parseProvinces(String rspBody) {
        // provinceList is cleared at the start of each call, so provinces parsed by earlier
        // calls on this instance are dropped. On a JSON error, null is returned and any provinces
        // added before the failure stay in the field.
        provinceList.clear();
        // Each province must have "id", "name" and "isMunicipality", with the first and last read
        // as ints. If one is absent, the getter throws and the whole call yields null.
        try {
            JSONObject mJson = new JSONObject(rspBody);
            JSONObject jResult = mJson.getJSONObject("result");
            JSONArray jProvinces = jResult.getJSONArray("provinces");
            for (int i = 0; i < jProvinces.length(); i++) {
                ProvinceEntity mProvince = new ProvinceEntity();
                mProvince.setProvinceId(jProvinces.getJSONObject(i).getInt("id"));
                mProvince.setName(jProvinces.getJSONObject(i).getString("name"));
                mProvince.setMunicipality(jProvinces.getJSONObject(i).getInt("isMunicipality"));
                provinceList.add(mProvince);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return provinceList;
    }

	/**
	 * 城市列表解析
	 * @param rspBody 接口返回结果
	 * @return CityEntity 城市实体
	 */
    public ArrayList<CityEntity> parseCitys(String rspBody) {
        // A new list is built on every call, so this parser keeps no state between calls.
        ArrayList<CityEntity> mCityEntities = new ArrayList<CityEntity>();
        try {
            JSONObject mJson = new JSONObject(rspBody);
            JSONObject jResult = mJson.getJSONObject("result");
            JSONArray jcity = jResult.getJSONArray("cities");
            for (int i = 0; i < jcity.length(); i++) {
                CityEntity mcity = new CityEntity();
                // The keys "provinceId", "cityId", "cityName" and "regionCode" are all required on
                // every city. One bad entry makes the whole result null, not just that city.
                mcity.setProvinceId(jcity.getJSONObject(i).getInt("provinceId"));
                mcity.setCityId(jcity.getJSONObject(i).getInt("cityId"));
                mcity.setName(jcity.getJSONObject(i).getString("cityName"));
                mcity.setRegionCode(jcity.getJSONObject(i).getInt("regionCode"));
                mCityEntities.add(mcity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return mCityEntities;
    }

/**
	 * 解析单个业务信息
	 * @param rspBody 接口返回结果
	 * @return ServiceEntity 业务Entity
	 */
    public ServiceEntity parseGetSvc(String rspBody) {
        try {
            // Only "serviceId" and "name" are required. Every other key is read only when present
            // and non-null, so the matching entity fields keep their defaults.
            JSONObject mJson = new JSONObject(rspBody);
            JSONObject jResult = mJson.getJSONObject("result");
            JSONObject jNumber = jResult.getJSONObject("service");
            ServiceEntity mService = new ServiceEntity();
            mService.setId(jNumber.getString("serviceId"));
            mService.setName(jNumber.getString("name"));

            if (!jNumber.isNull("subName"))
                mService.setSubName(jNumber.getString("subName"));
            if (!jNumber.isNull("logo"))
                mService.setLogo(jNumber.getString("logo"));
            if (!jNumber.isNull("showType"))
                mService.setShowType(jNumber.getString("showType"));
            // When "link" is present, its "type" is required, while "path" and "data" are
            // optional.
            if (!jNumber.isNull("link")) {
                JSONObject mlink = jNumber.getJSONObject("link");
                mService.setType(mlink.getString("type"));
                if (!mlink.isNull("path"))
                    mService.setPath(mlink.getString("path"));
                if (!mlink.isNull("data"))
                    mService.setData(mlink.getString("data"));
            }
            if (!jNumber.isNull("catalogIds")) {
                String[] mCatalogIds;
                // getString on an array gives its JSON text. The code drops the first and last
                // characters and removes the quotes. For example, ["12","34"] becomes "12,34" and
                // splits into {"12","34"}. An empty array [] yields a one-element array holding
                // "".
                String m_list = jNumber.getString("catalogIds").trim();
                m_list = m_list.substring(1, m_list.length() - 1);
                m_list = m_list.replaceAll("\"", "");
                mCatalogIds = m_list.split(",");
                mService.setCatalogIds(mCatalogIds);
            }
            return mService;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * 业务列表解析
	 * @param rspBody 接口返回结果
	 * @return ServiceEntity 业务实体
	 */
    public ArrayList<ServiceEntity> parseGetSvcList(String rspBody) {
        // A snapshot of the previous result is taken before clearing, so the catch block can
        // restore it.
        ArrayList<ServiceEntity> numbersListTemp = new ArrayList<ServiceEntity>(serviceList);
        serviceList.clear();
        try {
            JSONObject mJson = new JSONObject(rspBody);
            JSONObject jResult = mJson.getJSONObject("result");
            JSONArray jService = jResult.getJSONArray("services");
            for (int i = 0; i < jService.length(); i++) {

                JSONObject jNumber = jService.getJSONObject(i);
                ServiceEntity mService = new ServiceEntity();
                mService.setId(jNumber.getString("serviceId"));
                mService.setName(jNumber.getString("name"));
                if (!jNumber.isNull("subName"))
                    mService.setSubName(jNumber.getString("subName"));
                if (!jNumber.isNull("desc"))
                    mService.setDesc(jNumber.getString("desc"));
                if (!jNumber.isNull("logo"))
                    mService.setLogo(jNumber.getString("logo"));
                if (!jNumber.isNull("showType"))
                    mService.setShowType(jNumber.getString("showType"));
                if (!jNumber.isNull("link")) {
                    JSONObject mlink = jNumber.getJSONObject("link");
                    mService.setType(mlink.getString("type"));
                    if (!mlink.isNull("path"))
                        mService.setPath(mlink.getString("path"));
                    if (!mlink.isNull("data"))
                        mService.setData(mlink.getString("data"));
                }
                if (!jNumber.isNull("catalogIds")) {
                    String m_list = jNumber.getString("catalogIds").trim();
                    m_list = m_list.substring(1, m_list.length() - 1);
                    m_list = m_list.replaceAll("\"", "");
                    String[] mCatalogIds = m_list.split(",");
                    mService.setCatalogIds(mCatalogIds);
                }
                // "sort" is read as text and parsed as a decimal int, so the number 5 or the
                // string "5" both give 5. A missing or null sort becomes 0.
                if (!jNumber.isNull("sort"))
                    mService.setSort(Integer.parseInt(jNumber.getString("sort")));
                else
                    mService.setSort(0);

                serviceList.add(mService);
            }

        } catch (JSONException e) {
            // This puts the previous call's services back, so a bad response does not leave the
            // field half filled.
            serviceList.clear();
            serviceList.addAll(numbersListTemp);

            // The exception text is passed to CacheFileToSD under the name "logs.txt". This is
            // done only in this parser.
            CacheFileToSD cacheFileToSD = CacheFileToSD.getInstance(App.getAppContext());
            cacheFileToSD.writeJasonFile("logs.txt", e.toString());
            e.printStackTrace();
            return null;
        }
        // The database is updated only after every entry has parsed, so a failed response never
        // overwrites stored services.
        ServiceDBManager.getInstance(App.getAppContext()).saveAll(serviceList);
        return serviceList;
    }

	/**
	 * 解析后台返回的分类列表
	 * @param rspBody 接口返回结果
	 * @return 分类列表
	 */
    public ArrayList<CatalogEntity> parseGetCatalogList(String rspBody) {
        // This snapshot is used by the catch block to put back the previous catalogs.
        ArrayList<CatalogEntity> catalogListTemp = new ArrayList<CatalogEntity>(catalogList);
        catalogList.clear();
        try {
            JSONObject mJson = new JSONObject(rspBody);
            JSONObject jResult = mJson.getJSONObject("result");
            JSONArray jcatalogs = jResult.getJSONArray("catalogs");
            for (int i = 0; i < jcatalogs.length(); i++) {
                CatalogEntity mCatalog = new CatalogEntity();
                JSONObject jcatalog = jcatalogs.getJSONObject(i);
                mCatalog.setCatalogId(jcatalog.getString("catalogId"));
                mCatalog.setName(jcatalog.getString("name"));
                // "pId" is optional. Entries without it keep the entity's default parent value.
                if (!jcatalog.isNull("pId"))
                    mCatalog.setPId(jcatalog.getString("pId"));
                if (!jcatalog.isNull("logo"))
                    mCatalog.setLogo(jcatalog.getString("logo"));
                if (!jcatalog.isNull("sort"))
                    mCatalog.setSort(Integer.parseInt(jcatalog.getString("sort")));
                else
                    mCatalog.setSort(0);
                // A missing or null "remark" falls back to the catalog name. So {"name":"Banks"}
                // gets remark "Banks".
                if (!jcatalog.isNull("remark"))
                    mCatalog.setRemark(jcatalog.getString("remark"));
                else
                    mCatalog.setRemark(jcatalog.getString("name"));

                catalogList.add(mCatalog);
            }

        } catch (JSONException e) {
            catalogList.clear();
            catalogList.addAll(catalogListTemp);
            e.printStackTrace();
            return null;
        }
        // Catalogs are saved only when the whole array parsed. After a failure the database is not
        // touched.
        CatalogDBManager.getInstance(App.getAppContext()).saveAll(catalogList);
        return catalogList;
    }

	/**
	 * 解析后台返回的号码list	
	 * 因为有的号码抓取时没有phone 	
	 * 这样的单独过滤掉
	 * @param rspBody 接口返回结果  isFilter 是否要过滤
	 * @return NumberEntity 号码实体
	 */
    public ArrayList<NumberEntity> parseNumbersList(String rspBody, boolean isFilter) {
        // The previous pages are kept so they can be restored if this body fails to parse.
        ArrayList<NumberEntity> numbersListTemp = new ArrayList<NumberEntity>(numbersList);
        numbersList.clear();
        try {
            JSONObject mJson = new JSONObject(rspBody);
            JSONObject jResult = mJson.getJSONObject("result");
            JSONArray jNumbers = jResult.getJSONArray("pages");
            // Set while reading a page whose "numbers" is missing, null or empty, or whose entries
            // include a missing, null or empty "number". When isFilter is true, it is read and
            // reset at the end of each page.
            boolean is_del_iterm = false;
            for (int i = 0; i < jNumbers.length(); i++) {

                NumberEntity mNumbers = new NumberEntity();
                JSONObject jNumber = jNumbers.getJSONObject(i);
                if (!jNumber.isNull("pageId"))
                    mNumbers.setPageId(jNumber.getString("pageId"));

                // Same bracket-and-quote stripping as in parseGetSvc. For example, ["7"] becomes
                // {"7"}.
                if (!jNumber.isNull("catalogIds")) {
                    String m_list = jNumber.getString("catalogIds").trim();
                    m_list = m_list.substring(1, m_list.length() - 1);
                    m_list = m_list.replaceAll("\"", "");
                    String[] mCatalogIds = m_list.split(",");
                    mNumbers.setCatalogIds(mCatalogIds);
                }
                if (!jNumber.isNull("name")) {
                    mNumbers.setName(jNumber.getString("name"));
                }
                if (!jNumber.isNull("numbers")) {
                    JSONArray jPhones = jNumber.getJSONArray("numbers");
                    ArrayList<PhonesEntity> mPhones = new ArrayList<PhonesEntity>();
                    int mPSize = jPhones.length();
                    if (mPSize > 0) {
                        for (int j = 0; j < mPSize; j++) {
                            PhonesEntity mPhone = new PhonesEntity();
                            JSONObject jPhone = jPhones.getJSONObject(j);

                            // A null or empty "number" marks the page for removal. The
                            // PhonesEntity is still built and added, just without a phone value.
                            if (!jPhone.isNull("number")) {
                                String m_str = jPhone.getString("number");
                                if (TextUtils.isEmpty(m_str))
                                    is_del_iterm = true;
                                else
                                    mPhone.setPhone(m_str);
                            } else
                                is_del_iterm = true;
                            if (!jPhone.isNull("desc"))
                                mPhone.setDesc(jPhone.getString("desc"));
                            if (!jPhone.isNull("sourse"))
                                mPhone.setSourse(jPhone.getString("sourse"));
                            if (!jPhone.isNull("type"))
                                mPhone.setType(jPhone.getString("type"));
                            if (!jPhone.isNull("ranking"))
                                mPhone.setRanking(jPhone.getString("ranking"));
                            if (!jPhone.isNull("tag"))
                                mPhone.setTag(jPhone.getString("tag"));

                            // Phones are kept in response order, including entries that have no
                            // number.
                            mPhones.add(mPhone);
                        }
                        // setPhones runs only when the array has at least one entry. A page with
                        // an empty or missing array keeps its default phones value.
                        mNumbers.setPhones(mPhones);
                    } else
                        is_del_iterm = true;
                } else
                    is_del_iterm = true;

                if (!jNumber.isNull("logo"))
                    mNumbers.setLogo(jNumber.getString("logo"));
                if (!jNumber.isNull("banner")) {
                    mNumbers.setBanner(jNumber.getString("banner"));
                }
                if (!jNumber.isNull("address"))
                    mNumbers.setAddress(jNumber.getString("address"));
                if (!jNumber.isNull("website"))
                    mNumbers.setWebsite(jNumber.getString("website"));
                if (!jNumber.isNull("weibo"))
                    mNumbers.setWeibo(jNumber.getString("weibo"));
                if (!jNumber.isNull("link")) {
                    JSONObject mlink = jNumber.getJSONObject("link");
                    // As with services, a present "link" must carry "type", or the whole parse
                    // fails.
                    mNumbers.setType(mlink.getString("type"));
                    if (!mlink.isNull("path"))
                        mNumbers.setPath(mlink.getString("path"));
                    if (!mlink.isNull("data"))
                        mNumbers.setData(mlink.getString("data"));
                }
                if (!jNumber.isNull("dataFrom"))
                    mNumbers.setDataFrom(jNumber.getString("dataFrom").trim());

                // With isFilter true, a flagged page is skipped and the flag is reset for the next
                // page. For example, pages A with {"number":"114"} and B with an empty numbers
                // array keep A only. With isFilter false, every page is added whatever its flag
                // says.
                if (isFilter && is_del_iterm)
                    is_del_iterm = false;
                else
                    numbersList.add(mNumbers);
            }

        } catch (JSONException e) {
            // Put back the pages from the previous successful call.
            numbersList.clear();
            numbersList.addAll(numbersListTemp);
            e.printStackTrace();
            return null;
        }
        return numbersList;
    }

	/**
	 * 解析后台广告的接口返回
	 * @param rspBody 接口返回结果
	 * @return ADsEntity 广告实体
	 */
    public ArrayList<ADsEntity> parseADs(String rspBody) {
        // This is a local list, so the ads parser shares no state with other calls.
        ArrayList<ADsEntity> mADs = new ArrayList<ADsEntity>();
        try {
            JSONObject mJason = new JSONObject(rspBody);
            JSONObject jResult = mJason.getJSONObject("result");
            // "activityTotal" is required and compared as text. A JSON number 0 reads as "0" too.
            String mTotal = jResult.getString("activityTotal");

            // A total of "0" returns null before "activitys" is read. So null stands both for "no
            // activities" and for a parse failure.
            if ("0".equals(mTotal)) {
                return null;
            }
            JSONArray jActivitys = jResult.getJSONArray("activitys");
            for (int i = 0; i < jActivitys.length(); i++) {
                ADsEntity mAD = new ADsEntity();
                JSONObject jActivity = jActivitys.getJSONObject(i);

                // Every activity field is optional and copied as a string. Absent keys leave the
                // entity's defaults.
                if (!jActivity.isNull("act_id"))
                    mAD.setAct_id(jActivity.getString("act_id"));
                if (!jActivity.isNull("act_name"))
                    mAD.setAct_name(jActivity.getString("act_name"));
                if (!jActivity.isNull("act_priority"))
                    mAD.setAct_priority(jActivity.getString("act_priority"));
                if (!jActivity.isNull("act_start_time"))
                    mAD.setAct_start_time(jActivity.getString("act_start_time"));
                if (!jActivity.isNull("act_end_time"))
                    mAD.setAct_end_time(jActivity.getString("act_end_time"));

                if (!jActivity.isNull("act_attributions"))
                    mAD.setAct_attributions(jActivity.getString("act_attributions"));

                if (!jActivity.isNull("act_positions"))
                    mAD.setAct_positions(jActivity.getString("act_positions"));

                if (!jActivity.isNull("act_catalogIds"))
                    mAD.setAct_catalogIds(jActivity.getString("act_catalogIds"));

                if (!jActivity.isNull("act_pageIds"))
                    mAD.setAct_pageIds(jActivity.getString("act_pageIds"));

                if (!jActivity.isNull("act_URL"))
                    mAD.setAct_URL(jActivity.getString("act_URL"));

                if (!jActivity.isNull("act_operator"))
                    mAD.setAct_operator(jActivity.getString("act_operator"));

                if (!jActivity.isNull("act_logoId"))
                    mAD.setAct_logoId(jActivity.getString("act_logoId"));

                if (!jActivity.isNull("act_user_id"))
                    mAD.setAct_user_id(jActivity.getString("act_user_id"));

                if (!jActivity.isNull("act_bannerId"))
                    mAD.setAct_bannerId(jActivity.getString("act_bannerId"));

                if (!jActivity.isNull("act_note"))
                    mAD.setAct_note(jActivity.getString("act_note"));

                mADs.add(mAD);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return mADs;
    }

	/**
	 * 解析页面的显示顺序
	 * @param rspBody 接口返回结果
	 * @return List<String> 排序后的各id集合
	 */
    public ArrayList<String> parsePagesSortList(String rspBody, String pSortName) {
        ArrayList<String> mPageIds = new ArrayList<String>();
        try {

            JSONObject mJson = new JSONObject(rspBody);
            JSONObject jResult = mJson.getJSONObject("result");
            JSONArray jPageSort = jResult.getJSONArray("pageSort");
            // The scan stops at the first object that has a non-null pSortName array and returns
            // its entries in order. Later objects with the same key are ignored.
            for (int i = 0; i < jPageSort.length(); i++) {
                JSONObject mObject = jPageSort.getJSONObject(i);

                if (!mObject.isNull(pSortName)) {
                    JSONArray jcatalogs = mObject.getJSONArray(pSortName);

                    for (int j = 0; j < jcatalogs.length(); j++) {
                        // getString turns each element into text, so number ids also come back as
                        // strings.
                        mPageIds.add(jcatalogs.getString(j));
                    }
                    return mPageIds;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // If no object has pSortName, the result is an empty list, not null. Null means only that
        // the JSON failed to parse.
        return mPageIds;
    }

    /**
     * This works like parsePagesSortList but reads the "serviceSort" array. It returns the first
     * array found under pSvcSortName, or an empty list when no object has that key.
     */
    public ArrayList<String> parseSvcsSortList(String rspBody, String pSvcSortName) {
        ArrayList<String> mSvcSort = new ArrayList<String>();
        try {

            JSONObject mJson = new JSONObject(rspBody);
            JSONObject jResult = mJson.getJSONObject("result");
            JSONArray jPageSort = jResult.getJSONArray("serviceSort");
            for (int i = 0; i < jPageSort.length(); i++) {
                JSONObject mObject = jPageSort.getJSONObject(i);

                if (!mObject.isNull(pSvcSortName)) {
                    JSONArray jcatalogs = mObject.getJSONArray(pSvcSortName);

                    for (int j = 0; j < jcatalogs.length(); j++) {
                        mSvcSort.add(jcatalogs.getString(j));
                    }
                    return mSvcSort;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // The list is empty when nothing matched, and non-empty only when a matching array had
        // entries.
        return mSvcSort;
    }
}
