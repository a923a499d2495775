/*
 * Turns raw envelope bytes into either Ok, carrying an UpdatePayload and the signing keyId, or
 * Rejected, carrying an InstallError and a short detail. verifyEnvelope hands the exact signed
 * bytes to parsePayload only after Ed25519 verification passes. parsePayload signals each problem
 * with an IllegalArgumentException, which verifyEnvelope turns into BadPayload. The pinned key
 * map, the fixed channel and the cleartext flag are set once in the constructor and are only read
 * afterwards.
 */
package app.updater;

import app.font.FontUtils;
import com.google.crypto.tink.subtle.Ed25519Verify;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses and verifies a fetched update envelope.
 *
 * Checks run in order and the first failure wins: envelope shape, key pin,
 * base64, then the signature over the exact payload bytes. Only on signature
 * success is the payload JSON parsed and range-checked.
 */
public final class UpdatePayloadParser {

    /**
     * Requires whole seconds and a literal Z, so fractional seconds or offsets such as +01:00 fail
     * here. A string that matches but names an impossible month such as 13 still fails later, in
     * Instant.parse.
     */
    public static final Regex isoTimestampPattern = new Regex("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z$");
    /**
     * Three dot-separated groups of one or two digits: 1.10.3 passes, while 1.100.0 and 1.2 do
     * not.
     */
    public static final Regex versionNamePattern = new Regex("^\\d{1,2}\\.\\d{1,2}\\.\\d{1,2}$");
    /**
     * Uppercase hex, or any length other than 64, is rejected.
     */
    public static final Regex sha256Pattern = new Regex("^[0-9a-f]{64}$");
    public static final Json json = Json.Default;

    /** keyId -> raw public key bytes. */
    public final Map pinnedKeys;
    /**
     * Always false from the constructor, and passed to FontUtils.isAllowedUrl for every download
     * URL.
     */
    public final boolean allowCleartext;
    /**
     * Payloads that name any other channel are rejected in parsePayload.
     */
    public final String channel;

    public UpdatePayloadParser(Map pinnedKeys) {
        this.pinnedKeys = pinnedKeys;
        this.allowCleartext = false;
        this.channel = "stable";
    }

    /**
     * Returns a VerifyOutcome instead of throwing for every rejection it detects, including a
     * payload that fails parsePayload's checks.
     */
    public final VerifyOutcome verifyEnvelope(byte[] envelope) {
        Object decodedPayload;
        // With nothing pinned no envelope can verify, so this is reported first, before the size
        // or content is looked at.
        if (this.pinnedKeys.isEmpty()) {
            return new Rejected(InstallError.NoKeysPinned, "no pinned keys");
        }
        // A cap of 65536 bytes, applied before any JSON parsing; exactly 65536 bytes still passes.
        if (envelope.length > 65536) {
            return new Rejected(InstallError.TooLarge, envelope.length + " bytes");
        }
        // A null from parseJsonObject becomes NotJson, kept apart from the BadEnvelope cases that
        // follow.
        JsonObject root = FontUtils.parseJsonObject(envelope);
        if (root == null) {
            return new Rejected(InstallError.NotJson, "envelope is not a JSON object");
        }
        Object versionElement = root.get("v");
        // A non-primitive v, such as an object, is treated as missing.
        JsonPrimitive versionPrimitive = versionElement instanceof JsonPrimitive ? (JsonPrimitive) versionElement : null;
        // Only a numeric "v" is accepted; a string one counts as missing.
        if (versionPrimitive != null && versionPrimitive.isString()) {
            versionPrimitive = null;
        }
        // A numeric v that is not an int, such as 1.5, yields null here and is reported as missing
        // v.
        Integer version = versionPrimitive != null ? JsonElementKt.getIntOrNull(versionPrimitive) : null;
        if (version == null) {
            return new Rejected(InstallError.BadEnvelope, "missing v");
        }
        int versionValue = version.intValue();
        // A well-formed but different version, such as v=2, gets UnsupportedEnvelope rather than
        // BadEnvelope.
        if (versionValue != 1) {
            return new Rejected(InstallError.UnsupportedEnvelope, "v=" + versionValue);
        }
        String keyId = FontUtils.getStringValue("keyId", root);
        if (keyId == null) {
            return new Rejected(InstallError.BadEnvelope, "missing keyId");
        }
        String payloadText = FontUtils.getStringValue("payload", root);
        if (payloadText == null) {
            return new Rejected(InstallError.BadEnvelope, "missing payload");
        }
        String signatureText = FontUtils.getStringValue("sig", root);
        if (signatureText == null) {
            return new Rejected(InstallError.BadEnvelope, "missing sig");
        }
        byte[] publicKey = (byte[]) this.pinnedKeys.get(keyId);
        if (publicKey == null) {
            return new Rejected(InstallError.UnknownKey, "keyId not pinned");
        }
        byte[] signature = null;
        try {
            // Uses the standard base64 alphabet, so URL-safe characters such as - or _ make decode
            // throw, and the null check below catches that.
            decodedPayload = Base64.getDecoder().decode(payloadText);
        } catch (IllegalArgumentException unused) {
            decodedPayload = null;
        }
        if (decodedPayload == null) {
            return new Rejected(InstallError.BadEnvelope, "payload is not base64");
        }
        byte[] payload = (byte[]) decodedPayload;
        try {
            signature = Base64.getDecoder().decode(signatureText);
        } catch (IllegalArgumentException ignored) {
        }
        if (signature == null) {
            return new Rejected(InstallError.BadEnvelope, "sig is not base64");
        }
        // Ed25519 signatures are exactly 64 bytes, so a wrong length gets its own message before
        // verification runs.
        if (signature.length != 64) {
            return new Rejected(InstallError.BadSignature, "sig must be 64 bytes");
        }
        try {
            // Verifies over the decoded payload bytes, not the base64 text. The catch also covers
            // the constructor, so any IllegalArgumentException it raises for the pinned key also
            // becomes BadSignature.
            new Ed25519Verify(publicKey).verify(signature, payload);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return new Rejected(InstallError.BadSignature, "signature does not verify");
        }
        try {
            // Parsing runs only on verified bytes. The thrown message becomes the detail, with bad
            // payload used when the message is null.
            return new Ok(parsePayload(payload), keyId);
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            return new Rejected(InstallError.BadPayload, message == null ? "bad payload" : message);
        }
    }

    /** Parse a signature-verified payload. Throws IllegalArgumentException. */
    public final UpdatePayload parsePayload(byte[] payload) {
        // Each validation failure below throws an IllegalArgumentException whose message names the
        // failing field, and verifyEnvelope passes that on as the rejection detail.
        JsonObject root = FontUtils.parseJsonObject(payload);
        if (root == null) {
            throw new IllegalArgumentException("payload is not a JSON object");
        }
        // schema goes through FontUtils.asNumberPrimitive before int conversion. A missing or
        // non-int value throws missing schema, and any int other than 1 throws unsupported schema.
        JsonPrimitive schemaPrimitive = FontUtils.asNumberPrimitive(root.get("schema"));
        Integer schemaValue = schemaPrimitive != null ? JsonElementKt.getIntOrNull(schemaPrimitive) : null;
        if (schemaValue == null) {
            throw new IllegalArgumentException("missing schema");
        }
        int schema = schemaValue.intValue();
        if (schema != 1) {
            throw new IllegalArgumentException("unsupported schema " + schema);
        }
        // A cross-channel payload is rejected, however well signed.
        String payloadChannel = FontUtils.getStringValue("channel", root);
        if (payloadChannel == null) {
            throw new IllegalArgumentException("missing channel");
        }
        if (!payloadChannel.equals(this.channel)) {
            throw new IllegalArgumentException("channel " + payloadChannel);
        }
        String issuedAt = FontUtils.getStringValue("issuedAt", root);
        if (issuedAt == null) {
            throw new IllegalArgumentException("missing issuedAt");
        }
        if (!isoTimestampPattern.matches(issuedAt)) {
            throw new IllegalArgumentException("issuedAt must be yyyy-MM-ddTHH:mm:ssZ");
        }
        long epochSecond;
        try {
            // Any parse exception is rewrapped as IllegalArgumentException, so verifyEnvelope
            // still turns it into BadPayload instead of letting it escape.
            epochSecond = Instant.parse(issuedAt).getEpochSecond();
        } catch (Exception unused) {
            throw new IllegalArgumentException("issuedAt unparsable");
        }
        String packageName = FontUtils.getStringValue("packageName", root);
        // A blank name, such as one made only of spaces, is treated as missing; a non-blank name
        // is stored as given, without trimming.
        if (packageName != null && StringsKt.isBlank(packageName)) {
            packageName = null;
        }
        if (packageName == null) {
            throw new IllegalArgumentException("missing packageName");
        }
        Object flavorsElement = root.get("flavors");
        JsonObject flavorsObject = flavorsElement instanceof JsonObject ? (JsonObject) flavorsElement : null;
        if (flavorsObject == null) {
            throw new IllegalArgumentException("missing flavors");
        }
        LinkedHashMap releases = new LinkedHashMap();
        // Loops over Flavor.registry rather than the JSON keys. Unknown flavor keys are ignored,
        // flavors absent from the payload are skipped without error, and releases keep registry
        // order.
        Iterator flavorIterator = Flavor.registry.iterator();
        while (flavorIterator.hasNext()) {
            Flavor flavor = (Flavor) flavorIterator.next();
            JsonElement flavorElement = flavorsObject.get(flavor.id);
            if (flavorElement == null) {
                continue;
            }
            JsonObject flavorObject = flavorElement instanceof JsonObject ? (JsonObject) flavorElement : null;
            // A flavor entry that is present but is not an object fails the whole payload rather
            // than being skipped.
            if (flavorObject == null) {
                throw new IllegalArgumentException(flavor.id.concat(" is not an object"));
            }
            Long versionCodeValue = FontUtils.getLongValue("versionCode", flavorObject);
            if (versionCodeValue == null) {
                throw new IllegalArgumentException(flavor.id.concat(".versionCode"));
            }
            long versionCode = versionCodeValue.longValue();
            // Each flavor bounds its own versionCode through inRange, and an out-of-range value
            // fails the whole payload, not just this flavor.
            if (!flavor.inRange(versionCode)) {
                throw new IllegalArgumentException(flavor.id + ".versionCode " + versionCode + " is outside the "
                        + flavor.id + " range");
            }
            String versionName = FontUtils.getStringValue("versionName", flavorObject);
            if (versionName == null) {
                throw new IllegalArgumentException(flavor.id.concat(".versionName"));
            }
            if (!versionNamePattern.matches(versionName)) {
                throw new IllegalArgumentException(flavor.id.concat(".versionName"));
            }
            JsonPrimitive minSdkPrimitive = FontUtils.asNumberPrimitive(flavorObject.get("minSdk"));
            Integer minSdkValue = minSdkPrimitive != null ? JsonElementKt.getIntOrNull(minSdkPrimitive) : null;
            if (minSdkValue == null) {
                throw new IllegalArgumentException(flavor.id.concat(".minSdk"));
            }
            int minSdk = minSdkValue.intValue();
            // Accepts 1 to 1000 inclusive; 0 and 1001 both throw.
            if (1 > minSdk || minSdk >= 1001) {
                throw new IllegalArgumentException(flavor.id.concat(".minSdk"));
            }
            // The key is optional: when it is absent the value stays 0, but a present key whose
            // value is not a long throws instead of defaulting.
            long minSupportedVersionCode = 0;
            if (flavorObject.containsKey("minSupportedVersionCode")) {
                Long minSupportedValue = FontUtils.getLongValue("minSupportedVersionCode", flavorObject);
                if (minSupportedValue == null) {
                    throw new IllegalArgumentException(flavor.id.concat(".minSupportedVersionCode"));
                }
                minSupportedVersionCode = minSupportedValue.longValue();
            }
            // Must not exceed the release's own versionCode: with versionCode 120, a minimum of
            // 120 passes and 121 throws. Negative values throw too.
            if (0 > minSupportedVersionCode || minSupportedVersionCode > versionCode) {
                throw new IllegalArgumentException(flavor.id.concat(".minSupportedVersionCode"));
            }
            String sha256 = FontUtils.getStringValue("sha256", flavorObject);
            if (sha256 == null) {
                throw new IllegalArgumentException(flavor.id.concat(".sha256"));
            }
            if (!sha256Pattern.matches(sha256)) {
                throw new IllegalArgumentException(flavor.id.concat(".sha256 must be 64 lowercase hex"));
            }
            Long bytesValue = FontUtils.getLongValue("bytes", flavorObject);
            if (bytesValue == null) {
                throw new IllegalArgumentException(flavor.id.concat(".bytes"));
            }
            long bytes = bytesValue.longValue();
            // The range is 1 to 536870912 bytes (512 MiB), so zero-size downloads throw.
            if (1 > bytes || bytes >= 536870913L) {
                throw new IllegalArgumentException(flavor.id.concat(".bytes"));
            }
            Object urlsElement = flavorObject.get("urls");
            JsonArray urlArray = urlsElement instanceof JsonArray ? (JsonArray) urlsElement : null;
            if (urlArray == null) {
                throw new IllegalArgumentException(flavor.id.concat(".urls"));
            }
            List items = urlArray;
            int size = items.size();
            // Needs between 1 and 8 entries; an empty array or one with nine entries throws.
            if (1 > size || size >= 9) {
                throw new IllegalArgumentException(flavor.id.concat(".urls must have 1..8 entries"));
            }
            ArrayList urls = new ArrayList(urlArray.size());
            for (Object item : items) {
                JsonElement urlElement = (JsonElement) item;
                JsonPrimitive urlPrimitive = urlElement instanceof JsonPrimitive ? (JsonPrimitive) urlElement : null;
                // Non-string primitives, such as the number 5, are rejected just like
                // non-primitives.
                if (urlPrimitive != null && !urlPrimitive.isString()) {
                    urlPrimitive = null;
                }
                String url = urlPrimitive != null ? urlPrimitive.getContent() : null;
                if (url == null) {
                    throw new IllegalArgumentException(flavor.id.concat(".urls entry"));
                }
                // Each URL must pass FontUtils.isAllowedUrl with allowCleartext. One bad entry
                // fails the whole payload, and accepted URLs keep array order.
                if (!FontUtils.isAllowedUrl(url, this.allowCleartext)) {
                    throw new IllegalArgumentException(flavor.id.concat(".urls entry is not an allowed URL"));
                }
                urls.add(url);
            }
            releases.put(flavor, new FlavorRelease(flavor, versionCode, versionName, minSdk, minSupportedVersionCode, sha256, bytes, urls));
        }
        LinkedHashMap notes = new LinkedHashMap();
        // notes is optional and lenient: a missing or non-object value gives an empty map, and bad
        // entries are dropped rather than thrown.
        Object notesElement = root.get("notes");
        JsonObject notesObject = notesElement instanceof JsonObject ? (JsonObject) notesElement : null;
        if (notesObject != null) {
            for (Map.Entry entry : notesObject.entrySet()) {
                String key = (String) entry.getKey();
                JsonElement value = (JsonElement) entry.getValue();
                JsonPrimitive notePrimitive = value instanceof JsonPrimitive ? (JsonPrimitive) value : null;
                if (notePrimitive != null && notePrimitive.isString()) {
                    String text = notePrimitive.getContent();
                    if (text != null) {
                        int length = key.length();
                        // Keys of 2 to 8 characters are kept, so en passes while e or a
                        // nine-character key is dropped. Text longer than 1000 characters is cut
                        // to its first 1000.
                        if (2 <= length && length < 9) {
                            notes.put(key, StringsKt.take(text, 1000));
                        }
                    }
                }
            }
        }
        // The stored channel always equals this.channel, since any other value threw earlier.
        return new UpdatePayload(schema, payloadChannel, epochSecond, packageName, releases, notes);
    }
}
