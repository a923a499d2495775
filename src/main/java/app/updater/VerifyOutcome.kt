/*
 * Declares the result type of envelope verification and two enums that name the ways a check can
 * fail.
 */
package app.updater

/** The result of [UpdatePayloadParser.verifyEnvelope]: [Ok] or [Rejected]. */
sealed interface VerifyOutcome

enum class InstallError { NoKeysPinned, TooLarge, NotJson, BadEnvelope, UnsupportedEnvelope, UnknownKey, BadSignature, BadPayload }

/** Why a downloaded APK was refused; the name becomes the failure detail. */
enum class SignatureCheck { Unreadable, WrongPackage, WrongVersion, NoSigner, MultipleSigners, CertNotPinned, CertDiffersFromInstalled }
