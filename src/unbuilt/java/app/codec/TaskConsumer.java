package app.codec;

/**
 * Receives a log record.
 */
public interface TaskConsumer {

    /**
     * Performs an operation on the given record.
     *
     * @param record the record to handle
     */
    void accept(LogRecordHolder record);
}
