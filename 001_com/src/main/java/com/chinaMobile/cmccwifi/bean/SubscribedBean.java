/*
 * Maps an XML reply that lists subscribed columns onto Java objects through XStream aliases. The
 * root element holds a responseHeader with sequence, timestamp, version, return code and error
 * message. It also holds a resource element that contains a columnList and paging data. Inside
 * columnList, each column element becomes one Column in a list with no wrapper element, and paging
 * carries the page counters. The classes only store parsed values; none of them computes anything.
 */
package com.chinamobile.cmccwifi.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The class-level alias binds this type to an XML root element named root. It takes effect only
 * after XStream has processed the annotations on this class.
 */
@XStreamAlias("root")
public class SubscribedBean {
    /**
     * Stays null if the reply has no responseHeader element.
     */
    @XStreamAlias("responseHeader")
    private ResponseHeader responseHeader;

    @XStreamAlias("resource")
    private Resource resource;

    public void setResponseHeader(ResponseHeader responseHeader) {
        this.responseHeader = responseHeader;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * Both getters return the stored objects themselves, so any change made through them also
     * changes this bean.
     */
    public ResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public Resource getResource() {
        return resource;
    }

    @XStreamAlias("responseHeader")
    public static class ResponseHeader implements Serializable {
        @XStreamAlias("sequence")
        private String sequence;

        @XStreamAlias("timestamp")
        private String timestamp;

        @XStreamAlias("version")
        private String version;

        /**
         * returnCode is read as an int, while the other header fields stay as raw strings. A
         * non-numeric returnCode makes the int conversion fail during unmarshalling.
         */
        @XStreamAlias("returnCode")
        private int returnCode;

        @XStreamAlias("errorMessage")
        private String errorMessage;

        public String getSequence() {
            return sequence;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getVersion() {
            return version;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setSequence(String sequence) {
            this.sequence = sequence;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setReturnCode(int returnCode) {
            this.returnCode = returnCode;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Resource nests two independent parts, the column list and the paging counters. Either one is
     * null when its element is absent.
     */
    @XStreamAlias("resource")
    public static class Resource implements Serializable {
        @XStreamAlias("columnList")
        private ColumnList columnList;

        @XStreamAlias("paging")
        private Paging paging;

        public void setPaging(Paging paging) {
            this.paging = paging;
        }

        public void setColumnList(ColumnList columnList) {
            this.columnList = columnList;
        }

        public Paging getPaging() {
            return paging;
        }

        public ColumnList getColumnList() {
            return columnList;
        }

        /**
         * The field inside ColumnList has the same name, columnList, as the Resource field that
         * holds the wrapper. So Resource.getColumnList returns this wrapper, and the wrapper's
         * getColumnList returns the actual list of columns.
         */
        @XStreamAlias("columnList")
        public static class ColumnList implements Serializable {
            /**
             * XStreamImplicit drops the wrapping collection element, so each column child of
             * columnList becomes one list item. Given two column elements, the list holds two
             * Column objects in document order.
             */
            @XStreamImplicit(itemFieldName = "column")
            private List<Column> columnList = new ArrayList<>();

            public List<Column> getColumnList() {
                return columnList;
            }

            public void setColumnList(List<Column> columnList) {
                this.columnList = columnList;
            }
            /**
             * One column entry. Its int fields are parsed from the element text, and its strings,
             * including categoryId and createTime, are kept exactly as sent.
             */
            @XStreamAlias("column")
            public static class Column implements Serializable {
                /**
                 * The field and the XML element are both named Id with a capital I, unlike the
                 * camel-case names around it. The matching accessors are still setId and getId.
                 */
                @XStreamAlias("Id")
                private int Id;

                @XStreamAlias("categoryId")
                private String categoryId;

                @XStreamAlias("categoryName")
                private String categoryName;

                @XStreamAlias("columnId")
                private int columnId;

                @XStreamAlias("columnName")
                private String columnName;

                @XStreamAlias("description")
                private String description;

                @XStreamAlias("logoUrl")
                private String logoUrl;

                @XStreamAlias("longDescription")
                private String longDescription;

                /**
                 * subscribeCount, sourceId and status are parsed as ints and stay 0 when their
                 * elements are missing.
                 */
                @XStreamAlias("subscribeCount")
                private int subscribeCount;

                @XStreamAlias("sourceId")
                private int sourceId;

                @XStreamAlias("status")
                private int status;

                /**
                 * createTime stays a string; no date parsing happens here.
                 */
                @XStreamAlias("createTime")
                private String createTime;

                public void setId(int id) {
                    Id = id;
                }

                public void setCategoryId(String categoryId) {
                    this.categoryId = categoryId;
                }

                public void setCategoryName(String categoryName) {
                    this.categoryName = categoryName;
                }

                public void setColumnId(int columnId) {
                    this.columnId = columnId;
                }

                public void setColumnName(String columnName) {
                    this.columnName = columnName;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public void setLogoUrl(String logoUrl) {
                    this.logoUrl = logoUrl;
                }

                public void setLongDescription(String longDescription) {
                    this.longDescription = longDescription;
                }

                public void setSubscribeCount(int subscribeCount) {
                    this.subscribeCount = subscribeCount;
                }

                public void setSourceId(int sourceId) {
                    this.sourceId = sourceId;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public void setCreateTime(String createTime) {
                    this.createTime = createTime;
                }

                public int getId() {
                    return Id;
                }

                public String getCategoryId() {
                    return categoryId;
                }

                public String getCategoryName() {
                    return categoryName;
                }

                public int getColumnId() {
                    return columnId;
                }

                public String getColumnName() {
                    return columnName;
                }

                public String getDescription() {
                    return description;
                }

                public String getLogoUrl() {
                    return logoUrl;
                }

                public String getLongDescription() {
                    return longDescription;
                }

                public int getSubscribeCount() {
                    return subscribeCount;
                }

                public int getSourceId() {
                    return sourceId;
                }

                public int getStatus() {
                    return status;
                }

                public String getCreateTime() {
                    return createTime;
                }
            }
        }
        /**
         * Paging holds four counters exactly as the server sends them: the current page number,
         * items per page, total item count and total page count. None is derived from another
         * here, so totalPageNum is never checked against totalCount and perPageCount.
         */
        @XStreamAlias("paging")
        public static class Paging implements Serializable {
            @XStreamAlias("currentPageNum")
            private int currentPageNum;

            @XStreamAlias("perPageCount")
            private int perPageCount;

            @XStreamAlias("totalCount")
            private int totalCount;

            @XStreamAlias("totalPageNum")
            private int totalPageNum;

            public void setCurrentPageNum(int currentPageNum) {
                this.currentPageNum = currentPageNum;
            }

            public void setPerPageCount(int perPageCount) {
                this.perPageCount = perPageCount;
            }

            public void setTotalCount(int totalCount) {
                this.totalCount = totalCount;
            }

            public void setTotalPageNum(int totalPageNum) {
                this.totalPageNum = totalPageNum;
            }

            public int getCurrentPageNum() {
                return currentPageNum;
            }

            public int getPerPageCount() {
                return perPageCount;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public int getTotalPageNum() {
                return totalPageNum;
            }
        }
    }
}
