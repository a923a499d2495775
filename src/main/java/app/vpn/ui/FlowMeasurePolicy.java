/*
 * Measures four groups of children for a single layout. The leading and trailing groups are
 * measured first under looseConstraints. The width left after their largest e values and two
 * spacings goes into the constraints for the action group, and what the actions leave does the
 * same for the titles. The largest f across all placeables sets the height, and the width is
 * Constraints.h of the incoming constraints. FlowPlacement receives the results to lay them out.
 */
package app.vpn.ui;

import A2.CollectionUtils;
import A2.EmptyList;
import A2.ListUtils;
import A2.MapUtils;
import S0.Constraints;
import v0.MeasureResult;
import v0.MeasureScope;
import v0.Measurable;
import v0.Placeable;
import w3.TextUnitKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FlowMeasurePolicy {
   public static final FlowMeasurePolicy INSTANCE = new FlowMeasurePolicy();

   /**
    * slots must have at least four entries, each a List of Measurable, in the order leading,
    * titles, actions, trailing; with fewer entries, get throws IndexOutOfBoundsException.
    */
   public final MeasureResult measure(MeasureScope scope, ArrayList slots, long constraints) {
      Iterable leading = (List)slots.get(0);
      List titles = (List)slots.get(1);
      Iterable actions = (List)slots.get(2);
      Iterable trailing = (List)slots.get(3);
      // The three spacings come from scope.g on fixed inputs. leadingSpacing and trailingSpacing
      // are subtracted from the width, and actionsSpacing is reserved only when the actions have
      // width.
      int leadingSpacing = scope.g(14);
      int actionsSpacing = scope.g(28);
      int trailingSpacing = scope.g(16);
      long looseConstraints = Constraints.a(constraints, 0, 0, 0, 0, 10);
      ArrayList leadingPlaceables = new ArrayList<>(CollectionUtils.Q(leading, 10));
      for (Measurable measurable : (Iterable<Measurable>)leading) {
         leadingPlaceables.add(measurable.b(looseConstraints));
      }

      ArrayList trailingPlaceables = new ArrayList<>(CollectionUtils.Q(trailing, 10));
      for (Measurable measurable : (Iterable<Measurable>)trailing) {
         trailingPlaceables.add(measurable.b(looseConstraints));
      }

      // A group's width is the largest e among its placeables, or 0 for an empty group; the same
      // scan is repeated for the trailing and action placeables.
      Iterator leadingIterator = leadingPlaceables.iterator();
      Integer leadingMax = null;
      if (leadingIterator.hasNext()) {
         leadingMax = ((Placeable)leadingIterator.next()).e;
         while (leadingIterator.hasNext()) {
            Integer width = ((Placeable)leadingIterator.next()).e;
            if (leadingMax.compareTo(width) < 0) {
               leadingMax = width;
            }
         }
      }

      int leadingWidth;
      if (leadingMax != null) {
         leadingWidth = leadingMax;
      } else {
         leadingWidth = 0;
      }

      Iterator trailingIterator = trailingPlaceables.iterator();
      Integer trailingMax = null;
      if (trailingIterator.hasNext()) {
         trailingMax = ((Placeable)trailingIterator.next()).e;
         while (trailingIterator.hasNext()) {
            Integer width = ((Placeable)trailingIterator.next()).e;
            if (trailingMax.compareTo(width) < 0) {
               trailingMax = width;
            }
         }
      }

      int trailingWidth;
      if (trailingMax != null) {
         trailingWidth = trailingMax;
      } else {
         trailingWidth = 0;
      }

      // Example: if Constraints.h gives 300, the leading and trailing maxima are 40 and 24, and
      // the spacings are 20 and 22, then remaining is 194. When the sides need more than the full
      // width, remaining is clamped to 0 rather than going negative.
      int remaining = Constraints.h(constraints) - leadingWidth - leadingSpacing - trailingWidth - trailingSpacing;
      if (remaining < 0) {
         remaining = 0;
      }

      ArrayList actionPlaceables = new ArrayList<>(CollectionUtils.Q(actions, 10));
      for (Measurable measurable : (Iterable<Measurable>)actions) {
         actionPlaceables.add(measurable.b(Constraints.a(looseConstraints, 0, remaining, 0, 0, 13)));
      }

      Iterator actionIterator = actionPlaceables.iterator();
      Integer actionsMax = null;
      if (actionIterator.hasNext()) {
         actionsMax = ((Placeable)actionIterator.next()).e;
         while (actionIterator.hasNext()) {
            Integer width = ((Placeable)actionIterator.next()).e;
            if (actionsMax.compareTo(width) < 0) {
               actionsMax = width;
            }
         }
      }

      int actionsWidth;
      if (actionsMax != null) {
         actionsWidth = actionsMax;
      } else {
         actionsWidth = 0;
      }

      // Continuing the example, an action width of 60 and an actionsSpacing of 30 leave 104 for
      // titles. With no actions, or actions of width 0, titles get all 194. A negative result is
      // clamped to 0.
      int titleWidth = remaining - actionsWidth - (actionsWidth <= 0 ? 0 : actionsSpacing);
      if (titleWidth < 0) {
         titleWidth = 0;
      }

      // Titles are left out entirely when any of them needs more width than remains.
      List titlePlaceables;
      measureTitles: {
         // An empty title list skips this check and leaves no measured titles.
         if (titles == null || !titles.isEmpty()) {
            Iterator titleIterator = titles.iterator();
            while (titleIterator.hasNext()) {
               // The check calls X on each title with Constraints.g of the incoming constraints
               // and compares the result against titleWidth.
               if (((Measurable)titleIterator.next()).X(Constraints.g(constraints)) > titleWidth) {
                  titlePlaceables = EmptyList.e;
                  break measureTitles;
               }
            }
         }

         ArrayList measuredTitles = new ArrayList<>(CollectionUtils.Q(titles, 10));
         Iterator titleIterator = titles.iterator();
         while (titleIterator.hasNext()) {
            measuredTitles.add(((Measurable)titleIterator.next()).b(Constraints.a(looseConstraints, 0, titleWidth, 0, 0, 13)));
         }
         titlePlaceables = measuredTitles;
      }

      // tallest is the largest f over the leading, title, action and trailing placeables together;
      // with no placeables at all, 0 is used below.
      Iterator heightIterator = ListUtils.g0(ListUtils.g0(ListUtils.g0(leadingPlaceables, titlePlaceables), actionPlaceables), trailingPlaceables).iterator();
      Integer tallest = null;
      if (heightIterator.hasNext()) {
         tallest = ((Placeable)heightIterator.next()).f;
         while (heightIterator.hasNext()) {
            Integer height = ((Placeable)heightIterator.next()).f;
            if (tallest.compareTo(height) < 0) {
               tallest = height;
            }
         }
      }

      int height = TextUnitKt.R(tallest != null ? tallest.intValue() : 0, Constraints.i(constraints), Constraints.g(constraints));
      int width = Constraints.h(constraints);
      // FlowPlacement receives the four placeable lists plus the original constraints,
      // leadingWidth, trailingWidth, both side spacings and the final height; actionsWidth and
      // titleWidth are not passed.
      FlowPlacement placement = new FlowPlacement(leadingPlaceables, titlePlaceables, constraints, trailingWidth, trailingPlaceables, actionPlaceables, height, leadingWidth, leadingSpacing, trailingSpacing);
      return scope.J(width, height, MapUtils.e, placement);
   }
}
