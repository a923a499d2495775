/*
 * Turns a JSON text into a ServerConfig in one pass. It parses the text to an object and requires
 * a serverId, then reads the optional serverName, killSwitch and bypassPackages with fallbacks.
 * The collected package names go through PackageNames.filterPackages before the ServerConfig is
 * built. Null is returned instead of an exception for bad input.
 */
package app.tunnel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.collections.EmptyList;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class TunnelConfigParser {
   /**
    * Reads a server config from JSON. Returns null when the text is blank, is not a
    * JSON object or has no string "serverId"; the other fields fall back to defaults.
    */
   public static ServerConfig parseConfig(String json) {
      // Null, empty or whitespace-only input skips parsing and falls through to the final null.
      if (json != null && !kotlin.text.StringsKt.isBlank(json)) {
         Object parsed;
         try {
            // Malformed JSON throws from parseToJsonElement, and valid JSON that is not an object,
            // such as [1], throws from getJsonObject. The catch turns both into a Failure, which
            // becomes null below.
            parsed = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(json));
         } catch (Throwable e) {
            parsed = kotlin.ResultKt.createFailure(e);
         }

         JsonObject root = (JsonObject) (parsed instanceof Result.Failure ? null : parsed);
         if (root == null) {
            return null;
         }

         Object idValue = root.get("serverId");
         JsonPrimitive idPrimitive;
         if (idValue instanceof JsonPrimitive) {
            idPrimitive = (JsonPrimitive) idValue;
         } else {
            idPrimitive = null;
         }

         if (idPrimitive != null) {
            // A JSON null here yields null, so the method returns null. A number is accepted as
            // its text, so 42 becomes "42".
            String serverId = JsonElementKt.getContentOrNull(idPrimitive);
            if (serverId != null) {
               Object nameValue = root.get("serverName");
               JsonPrimitive namePrimitive;
               if (nameValue instanceof JsonPrimitive) {
                  namePrimitive = (JsonPrimitive) nameValue;
               } else {
                  namePrimitive = null;
               }

               String serverName;
               // A missing, non-primitive or null serverName becomes "", so the config always has
               // a non-null name.
               if (namePrimitive == null || (serverName = JsonElementKt.getContentOrNull(namePrimitive)) == null) {
                  serverName = "";
               }

               Object killSwitchValue = root.get("killSwitch");
               JsonPrimitive killSwitchPrimitive;
               if (killSwitchValue instanceof JsonPrimitive) {
                  killSwitchPrimitive = (JsonPrimitive) killSwitchValue;
               } else {
                  killSwitchPrimitive = null;
               }

               Boolean killSwitchBool;
               boolean killSwitch;
               // Anything that getBooleanOrNull cannot read as a boolean, including a missing key
               // or JSON null, leaves killSwitch false.
               if (killSwitchPrimitive != null && (killSwitchBool = JsonElementKt.getBooleanOrNull(killSwitchPrimitive)) != null) {
                  killSwitch = killSwitchBool;
               } else {
                  killSwitch = false;
               }

               Object bypassValue = root.get("bypassPackages");
               Iterable bypassArray;
               if (bypassValue instanceof JsonArray) {
                  bypassArray = (JsonArray) bypassValue;
               } else {
                  bypassArray = null;
               }

               // A missing key or a non-array value is read as an empty list, so the loop below
               // simply does nothing.
               Iterable bypassItems = bypassArray == null ? EmptyList.INSTANCE : bypassArray;
               ArrayList<String> packages = new ArrayList<>();
               for (JsonElement element : (Iterable<JsonElement>) bypassItems) {
                  JsonPrimitive primitive;
                  if (element instanceof JsonPrimitive) {
                     primitive = (JsonPrimitive) element;
                  } else {
                     primitive = null;
                  }

                  String packageName;
                  if (primitive != null) {
                     // Only string primitives are kept, which drops numbers, booleans and JSON
                     // null. Example: ["a", 1, null, {}] yields ["a"]. Order and duplicates are
                     // kept as they appear.
                     if (!primitive.isString()) {
                        primitive = null;
                     }

                     if (primitive != null) {
                        packageName = primitive.getContent();
                     } else {
                        packageName = null;
                     }
                  } else {
                     packageName = null;
                  }

                  if (packageName != null) {
                     packages.add(packageName);
                  }
               }

               // The filtered list, possibly empty, goes through filterPackages before it is
               // stored.
               List matchingPackages = PackageNames.INSTANCE.filterPackages(packages, null);
               // Reached only when serverId was found, and the other three fields already hold
               // their values or defaults.
               return new ServerConfig(serverId, serverName, killSwitch, matchingPackages);
            }
         }
      }

      // Reached for blank input, unparsable or non-object JSON, or a missing, non-primitive or
      // null serverId.
      return null;
   }
}
