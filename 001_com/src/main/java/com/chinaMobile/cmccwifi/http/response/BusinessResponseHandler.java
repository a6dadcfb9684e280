/*
 * Parses a business package listing on top of BaseHandlerNew. It builds package categories, each
 * with its own list of packages, plus a separate list of common packages. startElement first lets
 * the base reset mText and create the header and page objects, then creates the list or item for
 * the opened element. endElement first lets the base handle its tags, then copies mText into the
 * current item or adds a finished item to its list. Each kind of item is tracked as the most
 * recently started object of that kind.
 */
package com.chinamobile.cmccwifi.http.response;

import com.chinamobile.cmccwifi.datamodule.BusinessModule;
import com.chinamobile.cmccwifi.datamodule.CommonPackageInfoModule;
import com.chinamobile.cmccwifi.datamodule.PackageCategoryModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BusinessResponseHandler extends BaseHandlerNew {
	private int count = 0;
	private List<PackageCategoryModule> packageCategoryList;
	private PackageCategoryModule packageCategory;
	private List<BusinessModule> packageInfoList;
	private BusinessModule packageInfo;
	private List<CommonPackageInfoModule> commmonInfoList;
	private CommonPackageInfoModule commonPkg;
	public int getCount() {
		return count;
	}
	
	/**
	 * Null when the response had no packageCategoryList element.
	 */
	public List<PackageCategoryModule> getPackageCategoryList() {
		return packageCategoryList;
	}
	
	/**
	 * Null when no commonPackageInfoList element was seen. If that element appears twice, the list
	 * is replaced rather than merged.
	 */
	public List<CommonPackageInfoModule> getCommmonInfoList() {
		return commmonInfoList;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The base handles header and paging tags, and none of the names below overlap those, so
		// each end tag is acted on by only one of the two.
		super.endElement(uri, localName, qName);
		if("commonPackage".equals(localName)) {
			// An item is added to its list at its own end tag, after its child fields were set.
			// The object is not cleared afterwards, so a later stray field tag still writes into
			// the last added item.
			if(commmonInfoList != null && commonPkg != null) {
				commmonInfoList.add(commonPkg);
			}
		} else if("cpkgType".equals(localName)) {
			if(commonPkg != null) {
				commonPkg.setCpkgType(mText);
			}
		} else if("description".equals(localName)) {
			if(commonPkg != null) {
				commonPkg.setDescription(mText);
			}
		} else if("cancelDesc".equals(localName)) {
			if(commonPkg != null) {
				commonPkg.setCancelDesc(mText);
			}
		} else if("belongProvince".equals(localName)) {
			if(commonPkg != null) {
				commonPkg.setBelongProvince(mText);
			}
		} else if("packageCategory".equals(localName)) {
			if(packageCategoryList != null && packageCategory != null) {
				packageCategoryList.add(packageCategory);
			} 
		} else if("pkgType".equals(localName)) {
			if(packageCategory != null) {
				packageCategory.setPkgType(mText);
			}
		} else if("typeDesc".equals(localName)) {
			if(packageCategory != null) {
				packageCategory.setTypeDesc(mText);
			}
		} else if("packageInfoList".equals(localName)) {
			// The package list is attached at its end tag to the category open at that moment, so
			// a packageInfoList must sit inside a packageCategory. The category itself joins
			// packageCategoryList only when packageCategory closes.
			if(packageCategory != null && packageInfoList != null) {
				packageCategory.setPackageInfoList(packageInfoList);
			}
		} else if("packageInfo".equals(localName)) {
			if(packageInfoList != null) {
				packageInfoList.add(packageInfo);
			}
		} else if("pkgCode".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setPkgCode(mText);
			}
		} else if("pkgName".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setPkgName(mText);
			}
		} else if("pkgDesc".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setPkgDesc(mText);
			}
		} else if("pkgPrice".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setPkgPrice(mText);
			}
		} else if("pkgFlow".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setPkgFlow(mText);
			}
		} else if("pkgTimelong".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setPkgTimelong(mText);
			}
		} else if("pkgUnit".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setPkgUnit(mText);
			}
		} else if("pkgSMSOrder".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setPkgSMSOrder(mText);
			}
		} else if("ktCommend".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setKtCommend(mText);
			}
		} else if("ktPort".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setKtPort(mText);
			}
		} else if("qxCommend".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setQxCommend(mText);
			}
		} else if("qxPort".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setQxPort(mText);
			}
		} else if("effTime".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setEffTime(mText);
			}
		} else if("endTime".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setEndTime(mText);
			}
		} else if("belongPro".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setBelongPro(mText);
			}
		}  else if("provinceName".equals(localName)) {
			if(packageInfo != null) {
				packageInfo.setProvinceName(mText);
			}
		} else if("order".equals(localName)) {
			if(packageInfo != null) {
				try {
					// order is the only numeric package field: "3" becomes 3, while "" or "x"
					// becomes 0.
					packageInfo.setOrder(Integer.parseInt(mText));
				} catch(NumberFormatException e) {
					packageInfo.setOrder(0);
				}	
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if("packageCategoryList".equals(currentElement)) {
			// This list is created once and kept, so several packageCategoryList elements all add
			// into the same list.
			if(packageCategoryList == null) {
				packageCategoryList = new ArrayList<PackageCategoryModule>();
			}
		} else if("packageCategory".equals(currentElement)) {
			packageCategory = new PackageCategoryModule();
		} else if("packageInfoList".equals(currentElement)) {
			// A fresh list for each packageInfoList element keeps each category's packages
			// separate, since the list object is handed to the category rather than copied here.
			packageInfoList = new ArrayList<BusinessModule>();
		} else if("packageInfo".equals(localName)) {
			packageInfo = new BusinessModule();
		} else if("commonPackageInfoList".equals(localName)) {
			commmonInfoList = new ArrayList<CommonPackageInfoModule>();
		} else if("commonPackage".equals(localName)) {
			commonPkg = new CommonPackageInfoModule();
		}
	}

}
