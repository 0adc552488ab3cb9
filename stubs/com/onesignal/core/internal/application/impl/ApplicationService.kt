// Stands in for OneSignal's application service.
package com.onesignal.core.internal.application.impl

class ApplicationService {
    companion object {
        /** Runs [listener] for [service]; [self] is the service that asked. */
        fun b(service: ApplicationService, listener: Runnable, self: ApplicationService) = listener.run()
    }
}
