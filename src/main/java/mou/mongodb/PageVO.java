/*
 * Holds paging state in two independent sets of fields: page, pageCount, offSet and total, which
 * calOffset and calPageInf work on, and curpagenum, pagecount and startoffset, which
 * getStartoffset turns into a skip count. MongoCollectionUtil uses only the second set: it fills
 * the set from a request map and reads back the skip and limit. rows is carried for the caller and
 * printed by toString, while needCalTotal and calCountSqlId are only stored and returned.
 */
package mou.mongodb;

import java.util.List;

/**
 * 分页操作
 */
public class PageVO {
	private int total;// 总记录数
	private int page;// 当前页
	private int totalPage;// 总页数
	private int pageCount;// 每页记录数
	private int offSet = 0;// 数据库偏移值
	private List rows;
	private boolean needCalTotal;
	private String calCountSqlId;

	/**
	 * This second paging set is separate from page, pageCount and offSet, and no method links the
	 * two sets.
	 */
	private int curpagenum;
	private int pagecount;
	private int startoffset;

	public PageVO() {
		// The default page size is Integer.MAX_VALUE, so unless setPageCount is called, one page
		// holds every record and calMaxPage gives at most 1.
		pageCount = Integer.MAX_VALUE;
	}

	/**分页偏移算法，计算出当前页在数据库中的实际偏移量 */
	public void calOffset() {
		// Pages start at 1 and page 0 counts as page 1, as in getStartoffset. The offset stops at
		// Integer.MAX_VALUE, which the default pageCount reaches from page 2 on.
		offSet = (int) Math.min((long) Math.max(page - 1, 0) * pageCount, Integer.MAX_VALUE);
	}

	private void calCurrentPage() {
		// This derives the 1-based page from offSet: an offset of 20 with pageCount 10 gives page
		// 3. pageCount must not be zero, since it is the divisor.
		page = offSet / pageCount + 1;
	}

	private void calMaxPage() {
		// This rounds total / pageCount up: 25 records at 10 per page give 2, plus 1 for the
		// remainder, so 3 pages.
		totalPage = total / pageCount;
		if (total % pageCount != 0) {
			++totalPage;
		}
	}

	public void calPageInf() {
		// Both steps read pageCount, and they also read total and offSet, so those must be set
		// before this call.
		calMaxPage();
		calCurrentPage();
	}

	public int getOffSet() {
		return offSet;
	}

	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int totalCount) {
		this.total = totalCount;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int currentPage) {
		this.page = currentPage;
	}

	public int getMaxPage() {
		return totalPage;
	}

	public void setMaxPage(int maxPage) {
		this.totalPage = maxPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public boolean isNeedCalTotal() {
		return needCalTotal;
	}

	public void setNeedCalTotal(boolean needCalTotal) {
		this.needCalTotal = needCalTotal;
	}

	public String getCalCountSqlId() {
		return calCountSqlId;
	}

	public void setCalCountSqlId(String calCountSqlId) {
		this.calCountSqlId = calCountSqlId;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(Integer pagecount) {
		// A null size becomes 5, which is the page size MongoCollectionUtil gets when the request
		// map has no "pagecount".
		this.pagecount = pagecount == null ? 5 : pagecount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getStartoffset() {
		// Page 0 is treated as page 1 and written back into curpagenum, so this getter changes
		// state; page 3 at 10 per page gives an offset of 20.
		if (curpagenum == 0) {
			curpagenum = 1;
		}
		startoffset = (curpagenum - 1) * pagecount;
		return startoffset;
	}

	public void setStartoffset(int startoffset) {
		this.startoffset = startoffset;
	}

	public int getCurpagenum() {
		return curpagenum;
	}

	public void setCurpagenum(Integer curpagenum) {
		// A null page becomes page 1.
		this.curpagenum = curpagenum == null ? 1 : curpagenum;
	}

	public String toString() {
		// Only the first paging set and rows are printed here; curpagenum, pagecount and
		// startoffset are left out.
		StringBuffer sb = new StringBuffer();
		sb.append("total: " + getTotal()).append("\n");
		sb.append("page: " + getPage()).append("\n");
		sb.append("maxPage: " + getMaxPage()).append("\n");
		sb.append("pageCount: " + getPageCount()).append("\n");
		sb.append("offSet: " + getOffSet()).append("\n");
		sb.append("rows:" + getRows()).append("\n");
		return sb.toString();
	}
}
