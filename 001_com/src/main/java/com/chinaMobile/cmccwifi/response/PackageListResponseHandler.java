/*
 * Extends the base SAX handler to build a list of PackageCategoryModule, each with a type, a
 * description and its own list of BusinessModule packages, read from nested packageCategoryList,
 * packageCategory, packageInfoList and packageInfo elements. A separate commonPackageInfoList of
 * commonPackage elements is collected into commonPackages. startElement creates the container or
 * item for each opening tag, and endElement fills fields from the buffered text and links finished
 * items into their parents, so parsing relies on the nesting order of the XML.
 */
package com.chinamobile.cmccwifi.response;

import com.chinamobile.cmccwifi.datamodule.BusinessModule;
import com.chinamobile.cmccwifi.datamodule.CommonPackageInfoModule;
import com.chinamobile.cmccwifi.datamodule.PackageCategoryModule;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PackageListResponseHandler extends BaseResponseHandler {

    /**
     * All stay null until their opening tag is seen; getCategories returns null when the response
     * has no packageCategoryList.
     */
    private List<PackageCategoryModule> categories = null;
    private PackageCategoryModule category = null;
    private List<CommonPackageInfoModule> commonPackages = null;
    private CommonPackageInfoModule commonPackage = null;

    /**
     * packageInfo is the item being filled and packageInfos the list for the current
     * packageInfoList; both are replaced when the next one opens.
     */
    private List<BusinessModule> packageInfos = null;
    private BusinessModule packageInfo = null;

    public List<PackageCategoryModule> getCategories() {
        return categories;
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if ("commonPackage".equals(localName)) {
            // A commonPackage is only kept when commonPackageInfoList opened before it, since that
            // start tag creates the list.
            if (commonPackages != null && commonPackage != null) {
                commonPackages.add(commonPackage);
            }
        } else if ("cpkgType".equals(localName)) {
            if (commonPackage != null) {
                commonPackage.setCpkgType(m_CurrentText);
            }
        } else if ("description".equals(localName)) {
            if (commonPackage != null) {
                commonPackage.setDescription(m_CurrentText);
            }
        } else if ("cancelDesc".equals(localName)) {
            if (commonPackage != null) {
                commonPackage.setCancelDesc(m_CurrentText);
            }
        } else if ("belongProvince".equals(localName)) {
            if (commonPackage != null) {
                commonPackage.setBelongProvince(m_CurrentText);
            }
        } else if ("packageCategory".equals(localName)) {
            // A category is added at its closing tag, after its pkgType, typeDesc and package list
            // have been set.
            if (categories != null && category != null) {
                categories.add(category);
            }
        } else if ("pkgType".equals(localName)) {
            if (category != null) {
                category.setPkgType(m_CurrentText);
            }
        } else if ("typeDesc".equals(localName)) {
            if (category != null) {
                category.setTypeDesc(m_CurrentText);
            }
        } else if ("packageInfoList".equals(localName)) {
            // Hands the whole list to the category at the end of packageInfoList; because a new
            // list is made at each packageInfoList start, two categories with their own
            // packageInfoList get separate lists.
            if (category != null) {
                if (packageInfos != null) {
                    category.setPackageInfoList(packageInfos);
                }
            }
        } else if ("packageInfo".equals(localName)) {
            // The current packageInfo is added as it closes; its fields were set by the child tags
            // handled below.
            if (packageInfos != null) {
                packageInfos.add(packageInfo);
            }
        } else if ("pkgCode".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setPkgCode(m_CurrentText);
            }
        } else if ("pkgName".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setPkgName(m_CurrentText);
            }
        } else if ("pkgDesc".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setPkgDesc(m_CurrentText);
            }
        } else if ("pkgPrice".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setPkgPrice(m_CurrentText);
            }
        } else if ("pkgFlow".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setPkgFlow(m_CurrentText);
            }
        } else if ("pkgTimelong".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setPkgTimelong(m_CurrentText);
            }
        } else if ("pkgUnit".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setPkgUnit(m_CurrentText);
            }
        } else if ("pkgSMSOrder".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setPkgSMSOrder(m_CurrentText);
            }
        } else if ("ktCommend".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setKtCommend(m_CurrentText);
            }
        } else if ("ktPort".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setKtPort(m_CurrentText);
            }
        } else if ("qxCommend".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setQxCommend(m_CurrentText);
            }
        } else if ("qxPort".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setQxPort(m_CurrentText);
            }
        } else if ("effTime".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setEffTime(m_CurrentText);
            }
        } else if ("endTime".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setEndTime(m_CurrentText);
            }
        } else if ("belongPro".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setBelongPro(m_CurrentText);
            }
        } else if ("provinceName".equals(localName)) {
            if (packageInfo != null) {
                packageInfo.setProvinceName(m_CurrentText);
            }
        } else if ("outPrice".equals(localName)) {
            if (packageInfo != null) {
                // outPrice has no fallback: empty or non-numeric text throws NumberFormatException
                // out of endElement, which ends the parse, whereas order falls back to 0.
                packageInfo.setOutPric(Double.parseDouble(m_CurrentText));
            }
        } else if ("order".equals(localName)) {
            if (packageInfo != null)
                try {
                    packageInfo.setOrder(Integer.parseInt(m_CurrentText));
                } catch (NumberFormatException nfe) {
                    packageInfo.setOrder(0);
                }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // After the super call m_CurrentElement equals localName, so the mixed checks below test
        // the same name; only the first matching branch runs.
        if ("packageCategoryList".equals(m_CurrentElement)) {
            if (categories == null)
                categories = new ArrayList<PackageCategoryModule>();
        } else if ("packageCategory".equals(m_CurrentElement)) {
            category = new PackageCategoryModule();
        } else if ("packageInfoList".equals(m_CurrentElement)) {
            // A fresh list per packageInfoList, so packages from one category are not carried into
            // the next.
            packageInfos = new ArrayList<BusinessModule>();
        } else if ("packageInfo".equals(localName)) {
            packageInfo = new BusinessModule();
        } else if ("commonPackageInfoList".equals(localName)) {
            commonPackages = new ArrayList<CommonPackageInfoModule>();
        } else if ("commonPackage".equals(localName)) {
            commonPackage = new CommonPackageInfoModule();
        }
    }
}
