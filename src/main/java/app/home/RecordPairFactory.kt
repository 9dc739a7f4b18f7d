/*
 * Function object that pairs a record with its remote-deleted flag, unchanged.
 */
package app.home

import com.belmerix.speechify2.models.Record

object RecordPairFactory : (Record, Boolean) -> Pair<Record, Boolean> {
  override fun invoke(record: Record, wasRemoteDeleted: Boolean) = record to wasRemoteDeleted
}
