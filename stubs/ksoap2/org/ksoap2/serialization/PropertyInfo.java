/* Stand-in for ksoap2's PropertyInfo (see org.ksoap2.SoapEnvelope): one named parameter of a call. */
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Values go on the wire as their text, whatever type is given. */
    public void setType(Object type) {
    }
}
