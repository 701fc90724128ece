package jedi.cabbagesdk.module.http;

/** One request parameter (name, value) for the form-encoded POSTs. */
public class CabbageKVP {
    private final String keyName;
    private final Object keyValue;

    public CabbageKVP(String keyName, Object keyValue) {
        this.keyName = keyName;
        this.keyValue = keyValue;
    }

    public String getKeyName() {
        return keyName;
    }

    public Object getKeyValue() {
        return keyValue;
    }
}
