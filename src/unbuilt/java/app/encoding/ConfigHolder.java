/*
 * Unpacks an EventHolder's first, second and third slots into typed final fields; a slot of the
 * wrong type throws ClassCastException.
 */
package app.encoding;

public final class ConfigHolder {

    public final MessageSchema messageSchema;
    public final FieldSchema fieldSchema;
    public final ClientEventRecord typeSchema;

    public ConfigHolder(EventHolder eventHolder) {
        messageSchema = (MessageSchema) eventHolder.first;
        fieldSchema = (FieldSchema) eventHolder.second;
        typeSchema = (ClientEventRecord) eventHolder.third;
    }

}
