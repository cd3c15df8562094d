/*
 * Checks PageVO's page arithmetic without a server. 23 rows of 10 make 3 pages, offset 20 falls on
 * page 3, and 20 rows make exactly 2 pages.
 */
package mou.mongodb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * page arithmetic in PageVO
 */
public class PageVOTest {

	@Test
	public void pageCountRoundsUpAndCurrentPageFollowsOffset() {
		PageVO pagevo = new PageVO();
		pagevo.setTotal(23);
		pagevo.setPageCount(10);
		pagevo.setOffSet(20);
		pagevo.calPageInf();
		assertEquals(3, pagevo.getMaxPage());
		assertEquals(3, pagevo.getPage());
		pagevo.setTotal(20);
		pagevo.calPageInf();
		assertEquals(2, pagevo.getMaxPage());
	}

	@Test
	public void startOffsetFromPageNumber() {
		PageVO pagevo = new PageVO();
		pagevo.setCurpagenum(3);
		pagevo.setPagecount(10);
		// Page 3 of 10 starts after 20 rows. Page 0 is raised to page 1, with offset 0.
		assertEquals(20, pagevo.getStartoffset());
		pagevo.setCurpagenum(0);
		assertEquals(0, pagevo.getStartoffset());
		assertEquals(1, pagevo.getCurpagenum());
	}

	@Test
	public void offsetFromOneBasedPage() {
		PageVO pagevo = new PageVO();
		pagevo.setPage(3);
		pagevo.calOffset();
		// With no page size set, calOffset is expected to give Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, pagevo.getOffSet());
		pagevo.setPage(1);
		pagevo.setPageCount(10);
		pagevo.calOffset();
		assertEquals(0, pagevo.getOffSet());
	}

}
