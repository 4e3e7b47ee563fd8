package com.ralretra.weatherwidget;

import com.google.gson.reflect.TypeToken;
import com.ralretra.weatherwidget.database.PreferenceHelper;
import com.ralretra.weatherwidget.models.Location.Address;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class PreferenceHelperTest extends AppTest {

    @Test
    public void readsOfAnotherTypeOrOfAbsentKeysGiveTheDefaults() {
        // Written as a boolean, read as a string (the drawer reads KEY_LOCK_SCREEN both ways).
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app());
        assertEquals("", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", app()));
        // Written as a string, read as a boolean.
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", app());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", app()));
        // Absent keys.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app()));
        assertEquals("", PreferenceHelper.getApiKeyFindLocation(app()));
        assertNull(PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), app()));
    }
}
