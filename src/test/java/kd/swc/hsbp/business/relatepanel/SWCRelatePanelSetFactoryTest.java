/*
 * Tests that SWCRelatePanelSetFactory turns hsbs_relatepanelset rows of entity type 77 into
 * related-page tabs. Only rows with status "C" are kept, in index order, named in the request
 * language. The result is cached per entity type until clearHRRelatePanelSetMap, which setUp also
 * calls so a list cached by another test cannot hide rows saved here.
 */
package kd.swc.hsbp.business.relatepanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;
import kd.swc.hsbp.business.TestFixture;

class SWCRelatePanelSetFactoryTest {

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        SWCRelatePanelSetFactory.clearHRRelatePanelSetMap("77");
    }

    /**
     * pageinfo is 500 plus the index, so the panel at index 2 has page number "502".
     */
    private static void panel(String number, int index, String zh, String en, String status, String url) {
        LocaleString name = new LocaleString();
        name.setLocaleValue_zh_CN(zh);
        name.setLocaleValue_en(en);
        TestFixture.save("hsbs_relatepanelset", "number", number, "index", index, "name", name, "entitytype", 77L,
            "pageinfo", 500L + index, "pagetype", "1", "status", status, "url", url);
    }

    @Test
    void tabsOfTheCurrentLanguageInOrderCachedUntilCleared() {
        panel("p_b", 2, "薪资", "Salary", "C", "");
        panel("p_a", 1, "档案", "File", "C", "http://file");
        panel("p_c", 0, "草稿", "Draft", "A", "");

        RequestContext.get().setLang(Lang.en_US);
        List<RelatePageInfo> tabs = SWCRelatePanelSetFactory.getRelatePageInfoList("77");
        // p_c has status "A" and is dropped. p_a (index 1) comes before p_b (index 2), and the
        // numbers come back upper-cased.
        assertEquals("[P_A, P_B]", tabs.stream().map(RelatePageInfo::getNumber).collect(Collectors.toList()).toString());
        assertEquals("File", tabs.get(0).getPageName());
        assertEquals("http://file", tabs.get(0).getUrl());
        assertEquals("502", tabs.get(1).getPageNumber());

        panel("p_d", 3, "新增", "New", "C", "");
        // p_d was saved after the first load but is not counted, because the cached list is
        // returned.
        assertEquals(2, SWCRelatePanelSetFactory.getRelatePageInfoList("77").size());
        RequestContext.get().setLang(Lang.zh_CN);
        // The cached entry still answers in Chinese after the language switch.
        assertEquals("薪资", SWCRelatePanelSetFactory.getRelatePageInfo("77", "502").getPageName());
        assertNull(SWCRelatePanelSetFactory.getRelatePageInfo("77", "503"));

        SWCRelatePanelSetFactory.clearHRRelatePanelSetMap("77");
        // After clearing, p_d is read at page number 503.
        assertEquals("新增", SWCRelatePanelSetFactory.getRelatePageInfo("77", "503").getPageName());
    }
}
