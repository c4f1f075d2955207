package app.core;

import shared.onyx.lang.StringTable;

/**
 * Value options backed by a fixed list of values. Values can be integers or strings.
 **/
public class ArrayValueOptions extends ValueOptions {
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private String[] values;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public ArrayValueOptions(String[] values) {
        this.values = values;
    }

    @Override

    public String[] getValues() {
        return values;
    }

    @Override

    public boolean isValid(String value) {
        String[] values = getValues();
        // A null list accepts any value.
        if (values == null)
            return true;

        // Value can either show up in values, or be an index within the range of values
        for (int i = 0; i < values.length; i++) {
            if (value.equalsIgnoreCase(values[i])) {
                return true;
            }
        }

        try {
            // A numeric string is taken as an index: "2" is valid for three values but "3" is not.
            // An out-of-range index is rejected without recording an error.
            int val = Integer.parseInt(value);
            return val >= 0 && val < values.length;
        }
        catch (Exception ex) {
            setError(TextUtils2.fillTemplate(StringTable.invalidValue, new String[] { value }));
        }

        return false;
    }
}
