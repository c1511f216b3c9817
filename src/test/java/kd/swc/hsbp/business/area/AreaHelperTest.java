/*
 * Checks how AreaHelper handles the area type and country of a calculation frequency: the query
 * filters it builds, the rule that area type 2 needs a country, the visibility and must-input
 * state of the country field, and what confirming or cancelling a change of area type or country
 * does. Each test runs on one fresh in-memory row wrapped in a plain data model and view, so
 * AreaHelper's changes can be read back from the row and the view.
 */
package kd.swc.hsbp.business.area;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PlainFormView;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AreaHelperTest {

    private static final String ENTITY = "hsbs_calfrequency";

    private DynamicObject data;

    private PlainDataModel model;

    private PlainFormView view;

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        // Area type 2 with country 7 and a filled description is the state that a cancelled area
        // type change must keep and a confirmed one must clear.
        data = TestFixture.row(ENTITY, "areatype", "2", "country", 7L, "description", "月薪");
        // One blank entry row lets the confirm case show that the entry collection gets emptied.
        data.getDynamicObjectCollection("entryentity")
            .add(new SWCDataServiceHelper(ENTITY).generateEmptyEntryDynamicObject("entryentity"));
        model = new PlainDataModel(data);
        view = new PlainFormView(model, new FormShowParameter());
    }

    @Test
    void countryAndAreaFilters() {
        DynamicObject own = TestFixture.row(ENTITY, "areatype", "2", "country", 7L);
        DynamicObject general = TestFixture.row(ENTITY, "areatype", "1");
        DynamicObject other = TestFixture.row(ENTITY, "areatype", "2", "country", 8L);
        QFilter country = AreaHelper.addCountryFilter(7L);
        // The filter for country 7 admits rows of that country and rows of area type 1, which
        // carry no country, but not rows of country 8.
        assertTrue(country.test(own) && country.test(general));
        assertFalse(country.test(other));
        QFilter area = AreaHelper.addAreaFilter(7L, "1");
        assertTrue(area.test(general));
        assertFalse(area.test(own));
        // The area filter narrows further: type 1 matches only general rows and type 2 only rows
        // of the given country, while an empty type yields no filter at all.
        assertTrue(AreaHelper.addAreaFilter(7L, "2").test(own));
        assertFalse(AreaHelper.addAreaFilter(7L, "2").test(other));
        assertNull(AreaHelper.addAreaFilter(7L, ""));
    }

    @Test
    void checkAreaNeedsCountryForAreaTypeTwo() {
        assertTrue(AreaHelper.checkArea(data));
        // Only area type 2 needs a country: without one it fails, type 1 passes without one, and
        // an empty type fails.
        assertFalse(AreaHelper.checkArea(TestFixture.row(ENTITY, "areatype", "2")));
        assertTrue(AreaHelper.checkArea(TestFixture.row(ENTITY, "areatype", "1")));
        assertFalse(AreaHelper.checkArea(TestFixture.row(ENTITY, "areatype", "")));
    }

    @Test
    void areaTypeOneClearsAndHidesCountryTwoShowsItMustInput() {
        // The initial area type 2 shows the country field and makes it must-input.
        AreaHelper.initAreaTypeAndcountryStatus(model, view);
        assertEquals(Boolean.TRUE, view.isVisible("country"));
        assertTrue(((BasedataEdit) view.getControl("country")).isMustInput());

        data.set("areatype", "1");
        // Switching to type 1 must clear and hide the country, leave the model outside its
        // initializing state, and mark country as updated in the view.
        AreaHelper.setAreaTypeAndcountryStatus(model, view);
        assertNull(data.get("country"));
        assertEquals(Boolean.FALSE, view.isVisible("country"));
        assertFalse(model.isInitializing());
        assertTrue(view.getUpdatedKeys().contains("country"));
    }

    @Test
    void messageBoxCancelRestoresOldValueOkClearsFieldsAndEntries() {
        data.set("areatype", "1");
        // The event's custom value carries the previous area type, so cancelling writes it back
        // and leaves the listed field and the country untouched.
        AreaHelper.confirmAfterModifyAraeType(new MessageBoxClosedEvent(MessageBoxResult.Cancel, "2"), model, view,
            new String[] {"description"}, new String[] {"entryentity"});
        assertEquals("2", data.getString("areatype"));
        assertEquals("月薪", data.getString("description"));
        assertEquals(7L, data.getLong("country.id"));

        data.set("areatype", "1");
        // Confirming keeps the new type, clears each listed field, empties each listed entry
        // collection and clears the country.
        AreaHelper.confirmAfterModifyAraeType(new MessageBoxClosedEvent(MessageBoxResult.OK, "2"), model, view,
            new String[] {"description"}, new String[] {"entryentity"});
        assertNull(data.get("description"));
        assertTrue(data.getDynamicObjectCollection("entryentity").isEmpty());
        assertNull(data.get("country"));
        assertTrue(view.getUpdatedKeys().contains("entryentity"));

        // The confirm above cleared the country, so cancelling with the previous value "7" must
        // restore it; null field and entry lists are accepted.
        AreaHelper.confirmAfterModifyCountry(new MessageBoxClosedEvent(MessageBoxResult.Cancel, "7"), model, view,
            null, null);
        assertEquals(7L, data.getLong("country.id"));
    }
}
