/*
 * Other UPI apps' package names.
 */
package constants

class PaymentApps {
    val googlePayPackageName = "com.google.android.apps.nbu.paisa.user"
    val paytmPackageName = "net.one97.paytm"
}
