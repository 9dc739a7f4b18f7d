package app.di

import service.Service

/**
 * Holder that obtains the [Service] instance once.
 */
object ServiceHolder {
  val service: Service =
    Service.resolver.resolve(Service.key, Service.Keys.properties.first())
}
