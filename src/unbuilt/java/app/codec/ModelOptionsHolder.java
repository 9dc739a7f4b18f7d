/*
 * Copies the five fields of a ModelOptionsBuilder into final fields, casting each to its concrete
 * holder type, so a builder field holding another type fails at construction with
 * ClassCastException.
 */
package app.codec;

public final class ModelOptionsHolder {
  public final InputConfigHolder inputConfig;
  public final MetricKey modelType;
  public final ImageType dataSource;
  public final MetadataHolder metadata;
  public final ErrorInfoHolder errorInfo;

  public ModelOptionsHolder(builder.ModelOptionsBuilder modelOptionsBuilder) {
    inputConfig = (InputConfigHolder)modelOptionsBuilder.inputConfig;
    modelType = (MetricKey)modelOptionsBuilder.modelType;
    dataSource = (ImageType)modelOptionsBuilder.dataSource;
    metadata = (MetadataHolder)modelOptionsBuilder.metadata;
    errorInfo = (ErrorInfoHolder)modelOptionsBuilder.errorInfo;
  }
}
