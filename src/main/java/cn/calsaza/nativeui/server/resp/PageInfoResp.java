/*
 * Holds plain int paging numbers. The fields are primitives with no setters, so any value the data
 * lacks stays 0, which a caller cannot tell apart from a real 0.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * Where a page stands in its list. totalCount counts the list's items; totalCountAll also counts
 * the replies nested under them.
 */
public class PageInfoResp {

    private int currentPage;
    private int totalPage;
    private int totalCount;
    private int totalCountAll;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalCountAll() {
        return totalCountAll;
    }
}
