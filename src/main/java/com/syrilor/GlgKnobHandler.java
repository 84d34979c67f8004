/*
 * Implements a rotary knob input handler for a viewport. Setup gathers the viewport's named
 * resources into a handler data container (hdata), stores it on the viewport, and every later
 * callback reads that container back. Pointer presses and drags become an angle around a pivot.
 * That angle is mapped to a 0..1 fraction of the configured angle range and written to the value;
 * with IncrementOnClick it becomes a page step toward the pointer instead. Grabbing, key bindings,
 * repeats and messaging are delegated to GlgSliderHandler and GlgHUtil. Setup must run first: the
 * other callbacks do nothing, or report an error, while hdata is null.
 */
package com.syrilor;

import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Holds no fields, so one instance can serve many viewports; all per-viewport state lives in the
 * hdata container that setup attaches to the viewport.
 */
class GlgKnobHandler implements GlgHandler {

    /**
     * Returns the same instance rather than a copy, which works because the handler keeps no state
     * of its own.
     */
    public GlgHandler Clone() {
        return this;
    }

    /**
     * Dispatches on cb.type: 1 builds hdata, 2 re-centres a stateless knob, 4 releases hdata, 5
     * handles input events, 6 filters messages from child objects and 8 handles Increase/Decrease
     * style commands. Every case but 1 reads hdata back from the viewport, casting to GlgViewport
     * when object_kind is 13 and to GlgLightViewport otherwise.
     */
    public void EntryPoint(GlgCallEvent cb) {
        GlgObject viewport = cb.object;
        GlgObject hdata;

        switch (cb.type) {
            case 1: {
                /* Set up the handler data. */
                if (viewport.object_kind != 13 &&
                    viewport.object_kind != 46) {
                    // Any other object_kind stops setup here, so no hdata is created and later
                    // callbacks find nothing to work on.
                    GlgGlobal.ErrorHandler("Invalid viewport of the handler.",
                                           2, null);
                    break;
                }

                // Each resource is looked up on the viewport, and a null result is simply left out
                // of hdata below, so every one of these is optional as far as this code goes.
                GlgObject center = GlgResUtil.obGetTypedResource(viewport, "Center",
                                                                 0, 0, false, true);
                GlgObject start_angle = GlgResUtil.obGetTypedResource(viewport, "StartAngle",
                                                                      2, 2, false, true);
                GlgObject end_angle = GlgResUtil.obGetTypedResource(viewport, "EndAngle",
                                                                    2, 2, false, true);
                GlgObject rotate_angle = GlgResUtil.obGetTypedResource(viewport,
                                                                       "RotateAngle", 2, 2, false, true);
                GlgObject value_param = GlgResUtil.obGetTypedResource(viewport, "ValueParam",
                                                                      2, 2, false, true);
                // The flag passed for Value depends on whether ValueParam was found, coupling the
                // two lookups; a null Value is filled in after the ValueParam fallback further
                // down.
                GlgObject value = GlgResUtil.obGetTypedResource(viewport, "Value",
                                                                2, 2, value_param == null, true);
                GlgObject plane = GlgResUtil.obGetTypedResource(viewport, "Plane",
                                                                0, 0, false, true);
                GlgObject active_area = GlgResUtil.obGetTypedResource(viewport,
                                                                      "ActiveArea", 0, 0, false, true);
                GlgObject increment = GlgResUtil.obGetTypedResource(viewport, "Increment",
                                                                    2, 2, false, true);
                GlgObject page_increment = GlgResUtil.obGetTypedResource(viewport,
                                                                         "PageIncrement", 2, 2, false, true);
                GlgObject increase_keys = GlgResUtil.obGetTypedResource(viewport,
                                                                        "IncreaseKeys", 2, 1, false, true);
                GlgObject decrease_keys = GlgResUtil.obGetTypedResource(viewport,
                                                                        "DecreaseKeys", 2, 1, false, true);
                GlgObject wrap = GlgResUtil.obGetTypedResource(viewport, "Wrap",
                                                               2, 2, false, true);
                GlgObject granularity = GlgResUtil.obGetTypedResource(viewport,
                                                                      "Granularity", 2, 2, false, true);
                // Granularity must be exactly 0 or at least 1; for example 0.5, or any negative
                // value, is reported and dropped, so no granularity is stored.
                if (granularity != null &&
                    ((GlgDDataValue) granularity).value != 0. && ((GlgDDataValue) granularity).value < 1.) {
                    GlgGlobal.ErrorHandler("Invalid granularity.",
                                           2, null);
                    granularity = null;
                }

                GlgObject disable_motion = GlgResUtil.obGetTypedResource(viewport,
                                                                         "DisableMotion", 2, 2, false, true);

                GlgObject increment_on_click = GlgResUtil.obGetTypedResource(viewport,
                                                                             "IncrementOnClick", 2, 2, false, true);
                GlgObject repeat_timeout;
                GlgObject repeat_interval;
                GlgObject active_element;
                // RepeatTimeout, RepeatInterval and ActiveElement are only read when
                // IncrementOnClick exists; otherwise they are forced to null and never reach
                // hdata.
                if (increment_on_click != null) {
                    repeat_timeout = GlgResUtil.obGetTypedResource(viewport,
                                                                   "RepeatTimeout", 2, 2, false, true);
                    repeat_interval = GlgResUtil.obGetTypedResource(viewport,
                                                                    "RepeatInterval", 2, 2, false, true);
                    active_element = GlgResUtil.obGetTypedResource(viewport,
                                                                   "ActiveElement", 0, 0, false, true);
                    // ActiveElement must be drawable for the selection test, so one whose object_level is
                    // below 3 is reported and dropped.
                    if (active_element != null &&
                        active_element.object_level < 3) {
                        GlgGlobal.ErrorHandler("Non-drawable ActiveElement object.",
                                               2, null);
                        active_element = null;
                    }
                } else {
                    repeat_timeout = null;
                    repeat_interval = null;
                    active_element = null;
                }

                GlgObject active_state = GlgResUtil.obGetTypedResource(viewport,
                                                                       "ActiveState", 2, 2, false, true);
                // InternalState, ValueLast and ValueChange are created fresh here rather than read
                // from the viewport, so they are always added to hdata; SetKnobValueFromEvent
                // reports an error if it later cannot find them by these names.
                GlgObject internal_state = new GlgDDataValue(0.);
                internal_state.name = "InternalState";
                GlgObject stateless = GlgResUtil.obGetTypedResource(viewport,
                                                                    "Stateless", 2, 2, false, true);

                GlgObject value_last = new GlgDDataValue(null);
                value_last.name = "ValueLast";
                GlgObject value_change = new GlgDDataValue(null);
                value_change.name = "ValueChange";

                // Plane and ActiveArea pass through GlgHUtil.obPolygon under their names before
                // being stored; SetKnobValueFromEvent later casts the stored Plane to GlgPolygon.
                GlgObject planep = GlgHUtil.obPolygon(plane, "Plane");
                GlgObject active_areap = GlgHUtil.obPolygon(active_area, "ActiveArea");

                // Center is kept only when its object_level is at least 3.
                if (center != null && center.object_level < 3)
                    center = null;

                // With ValueParam but no Value, a ValueParam whose xform is a GlgXform of type 51
                // contributes that transform's obj6; otherwise ValueParam itself is the value.
                if (value_param != null && value == null) {
                    value = value_param.xform != null &&
                            ((GlgXform) value_param.xform).type == 51 ?
                            ((GlgXform) value_param.xform).obj6 : value_param;
                }

                // When neither Value nor ValueParam exists, a standalone Value is created so the
                // knob always has an object to write to.
                if (value == null) {
                    value = new GlgDDataValue(null);
                    value.name = "Value";
                }

                // hdata receives this hard link named Value instead of the value object itself;
                // SetKnobValueFromEvent fetches "Value" from hdata whenever no ValueParam is
                // stored.
                GlgObject hard_link = GlgResourceReference.obCreateHardLink(value, "Value", null);

                // hdata is attached to the viewport before it is filled; the Format and Origin
                // strings set next carry "Knob" and the viewport name, or an empty string when the
                // viewport is unnamed.
                hdata = GlgHUtil.CreateMessage(viewport);
                if (viewport.object_kind == 13)
                    ((GlgViewport) viewport).hdata = hdata;
                else
                    ((GlgLightViewport) viewport).hdata = hdata;

                GlgResUtil.obSetTypedResourceGen(hdata, "Format", 1,
                                                 "Knob", false, false);
                GlgResUtil.obSetTypedResourceGen(hdata, "Origin", 1,
                                                 viewport.name != null ? viewport.name : "",
                                                 false, false);

                // Only resources that were found or created above are added, so every later lookup
                // in hdata has to cope with a missing entry.
                if (value_param != null)
                    ((GlgContainer) hdata).Add(value_param, 0, 0, null, null);

                if (hard_link != null)
                    ((GlgContainer) hdata).Add(hard_link, 0, 0, null, null);

                if (start_angle != null)
                    ((GlgContainer) hdata).Add(start_angle, 0, 0, null, null);

                if (end_angle != null)
                    ((GlgContainer) hdata).Add(end_angle, 0, 0, null, null);

                if (rotate_angle != null)
                    ((GlgContainer) hdata).Add(rotate_angle, 0, 0, null, null);

                if (center != null)
                    ((GlgContainer) hdata).Add(center, 0, 0, null, null);

                if (internal_state != null)
                    ((GlgContainer) hdata).Add(internal_state, 0, 0, null, null);

                if (increment != null)
                    ((GlgContainer) hdata).Add(increment, 0, 0, null, null);

                if (page_increment != null)
                    ((GlgContainer) hdata).Add(page_increment, 0, 0, null, null);

                if (increase_keys != null)
                    ((GlgContainer) hdata).Add(increase_keys, 0, 0, null, null);

                if (decrease_keys != null)
                    ((GlgContainer) hdata).Add(decrease_keys, 0, 0, null, null);

                if (wrap != null)
                    ((GlgContainer) hdata).Add(wrap, 0, 0, null, null);

                if (granularity != null)
                    ((GlgContainer) hdata).Add(granularity, 0, 0, null, null);

                if (disable_motion != null)
                    ((GlgContainer) hdata).Add(disable_motion, 0, 0, null, null);

                if (increment_on_click != null)
                    ((GlgContainer) hdata).Add(increment_on_click, 0, 0, null, null);

                if (repeat_timeout != null)
                    ((GlgContainer) hdata).Add(repeat_timeout, 0, 0, null, null);

                if (repeat_interval != null)
                    ((GlgContainer) hdata).Add(repeat_interval, 0, 0, null, null);

                if (active_element != null)
                    ((GlgContainer) hdata).Add(active_element, 0, 0, null, null);

                if (active_state != null)
                    ((GlgContainer) hdata).Add(active_state, 0, 0, null, null);

                if (planep != null)
                    ((GlgContainer) hdata).Add(planep, 0, 0, null, null);

                if (active_areap != null)
                    ((GlgContainer) hdata).Add(active_areap, 0, 0, null, null);

                if (stateless != null)
                    ((GlgContainer) hdata).Add(stateless, 0, 0, null, null);

                if (value_last != null)
                    ((GlgContainer) hdata).Add(value_last, 0, 0, null, null);

                if (value_change != null)
                    ((GlgContainer) hdata).Add(value_change, 0, 0, null, null);

                break;
            }

            case 2: {
                /* Re-center a stateless knob. */
                hdata = (viewport.object_kind == 13 ?
                                     ((GlgViewport) viewport).hdata :
                                     ((GlgLightViewport) viewport).hdata);
                if (hdata == null)
                    break;

                if (!viewport.first_di_setup)
                    break;

                // Re-centring happens only for a stateless knob on a viewport whose first_di_setup is set.
                if (GlgHUtil.IsStateless(hdata) != 0) {
                    GlgSliderHandler.CenterSlider(viewport, false, 0);
                }
                break;
            }

            case 4: {
                /* Release the handler data. */
                hdata = (viewport.object_kind == 13 ?
                                     ((GlgViewport) viewport).hdata :
                                     ((GlgLightViewport) viewport).hdata);
                if (hdata == null)
                    break;
                // The grab and the centring timer are ended before hdata is detached, so nothing
                // started by input handling outlives the handler data.
                GlgSliderHandler.SliderUngrab(viewport, hdata);
                GlgSliderHandler.StopCenterSliderTimer(viewport);

                if (viewport.object_kind == 13)
                    ((GlgViewport) viewport).hdata = null;
                else
                    ((GlgLightViewport) viewport).hdata = null;

                break;
            }

            case 5: {
                /* Input events. */
                if (viewport == null)
                    break;

                hdata = (viewport.object_kind == 13 ?
                                     ((GlgViewport) viewport).hdata :
                                     ((GlgLightViewport) viewport).hdata);
                if (hdata == null)
                    break;

                // Only hide, key press, mouse press, release, move and drag events are handled;
                // any other event ID has no effect.
                switch (cb.event.getID()) {
                    case ComponentEvent.COMPONENT_HIDDEN: {
                        // Hiding the component drops any grab, so a drag cannot continue on a knob
                        // that is no longer shown.
                        GlgSliderHandler.SliderUngrab(viewport, hdata);
                        break;
                    }

                    case KeyEvent.KEY_PRESSED: {
                        GlgSliderHandler.ProcessBindings(viewport, hdata, cb.event);
                        break;
                    }

                    case MouseEvent.MOUSE_PRESSED: {
                        // Presses are ignored unless is_visible is set and the knob is enabled.
                        if (!viewport.is_visible || GlgHUtil.IsDisabled(hdata))
                            break;

                        switch (GlgXScreen.GetButton(cb.event)) {
                            case MouseEvent.BUTTON1: {
                                // The press position goes into a cached GlgPoint taken with code
                                // 3, which is returned with the same code once the value has been
                                // set.
                                GlgPoint v = (GlgPoint) GlgUtil.GetCacheObject(3);
                                v.x = ((MouseEvent) cb.event).getX();
                                v.y = ((MouseEvent) cb.event).getY();
                                v.z = 0.;

                                GlgObject resp = (GlgObject) GlgResUtil.obGetTypedResourceGen(hdata,
                                                                                  "DisableMotion", 4, false, false, false);
                                // DisableMotion and IncrementOnClick are read as integers, and a
                                // missing resource counts as 0.
                                boolean disable_motion = resp != null &&
                                                         (int) ((GlgDDataValue) resp).value != 0;

                                resp = (GlgObject) GlgResUtil.obGetTypedResourceGen(hdata,
                                                                        "IncrementOnClick", 4, false, false, false);
                                int increment_on_click = resp != null ?
                                                         (int) ((GlgDDataValue) resp).value : 0;

                                // The knob is grabbed unless motion is disabled and click
                                // increments are off; with DisableMotion set and IncrementOnClick
                                // 0 the press still sets the value once, but without a grab.
                                if (!disable_motion || increment_on_click != 0) {
                                    /* Grab the knob. */
                                    GlgSliderHandler.SliderGrab(viewport, hdata);
                                }

                                // IncrementOnClick doubles as the mode: 0 jumps the value to the
                                // pointer angle, non-zero asks for a page step toward it. Click is
                                // sent only for a return of 2, which the step path never returns
                                // unless the ActiveElement check switches the call to direct mode.
                                int val_ret = SetKnobValueFromEvent(viewport, v, increment_on_click);
                                if (val_ret == 2)
                                    GlgSliderHandler.SendSliderMessage(viewport, "Click");

                                if (v != null) {
                                    GlgUtil.FreeCacheObject(v, 3);
                                    v = null;
                                }

                                break;
                            }

                            case MouseEvent.BUTTON2:
                            case MouseEvent.BUTTON3: {
                                // Buttons 2 and 3 go to GlgHUtil.ProcessAbortButton; any other
                                // button is ignored.
                                GlgHUtil.ProcessAbortButton(cb.event, viewport, hdata);
                                break;
                            }
                        }
                        break;
                    }

                    case MouseEvent.MOUSE_RELEASED: {
                        switch (GlgXScreen.GetButton(cb.event)) {
                            // Only button 1 ends the grab; releasing another button leaves it in
                            // place.
                            case MouseEvent.BUTTON1: {
                                /* Release the knob grab. */
                                GlgSliderHandler.SliderUngrab(viewport, hdata);

                                break;
                            }
                        }
                        break;
                    }

                    // Moves and drags are treated alike, but they only act while InternalState is
                    // exactly 1; SetKnobValueFromEvent sets it to 2 after a click step, so motion
                    // after such a press is ignored by this branch.
                    case MouseEvent.MOUSE_MOVED:
                    case MouseEvent.MOUSE_DRAGGED: {
                        if (!viewport.is_visible)
                            break;

                        GlgObject resp = (GlgObject) GlgResUtil.obGetTypedResourceGen(hdata,
                                                                          "InternalState", 4, true, false, false);
                        if (resp == null ||
                            ((GlgDDataValue) resp).value != 1.)
                            break;

                        if (GlgHUtil.IsDisabled(hdata))
                            break;

                        GlgPoint v = (GlgPoint) GlgUtil.GetCacheObject(3);
                        v.x = ((MouseEvent) cb.event).getX();
                        v.y = ((MouseEvent) cb.event).getY();
                        v.z = 0.;

                        // Motion always uses mode 0, so dragging sets the value straight from the
                        // angle, and Motion is sent only when the value actually changed.
                        int val_ret = SetKnobValueFromEvent(viewport, v, 0);

                        if (val_ret == 2)
                            GlgSliderHandler.SendSliderMessage(viewport, "Motion");

                        if (v != null) {
                            GlgUtil.FreeCacheObject(v, 3);
                            v = null;
                        }
                        break;
                    }
                }
                break;
            }

            case 6: {
                /* Messages from the child objects. */
                hdata = (viewport.object_kind == 13 ?
                                     ((GlgViewport) viewport).hdata :
                                     ((GlgLightViewport) viewport).hdata);
                if (hdata == null)
                    break;

                final GlgObject message = cb.message;

                String action = (String) GlgResUtil.obGetTypedResourceGen(message,
                                                                          "Action", 1, true, false, false);

                // The loop body runs once and serves as a block that any branch can leave with
                // break; reaching its end forwards the message to the parent unless send_message
                // was cleared.
                while (true) {
                    // Standard actions are consumed first, even on a disabled knob; a disabled
                    // knob then swallows every other message without forwarding it.
                    if (GlgHUtil.ProcessStandardActions(action, viewport, hdata))
                        break;

                    if (GlgHUtil.IsDisabled(hdata))
                        break;

                    boolean send_message = true;

                    String origin = (String) GlgResUtil.obGetTypedResourceGen(message,
                                                                              "Origin", 1, true, false, false);
                    // Origin handling applies only to a non-empty Origin; without one the message
                    // goes straight to the parent.
                    if (origin != null && origin.length() != 0) {
                        if (action.equals("Activate")) {
                            // When the origin maps to an action, Activate is replaced by that
                            // action sent to the viewport's own handler and the original is not
                            // forwarded; otherwise ProcessStandardOrigins decides, and a true
                            // result stops the forward.
                            String origin_action = GlgHIUtil.GetOriginAction(origin, false);
                            if (origin_action != null) {
                                GlgHUtil.SendActionMessage(viewport.object_kind == 13
                                                           ? ((GlgViewport) viewport).handler :
                                                           ((GlgLightViewport) viewport).handler, null, origin_action, null, null, null,
                                                           null);
                                break;
                            }

                            send_message = !GlgHUtil.ProcessStandardOrigins(action, origin,
                                                                             viewport, hdata);
                        } else if (action.equals("RepeatStart") || action.equals("RepeatEnd")) {
                            // RepeatStart and RepeatEnd from a mapped origin update the handler's
                            // own outgoing message instead of being forwarded; from an unmapped
                            // origin they reach the parent unchanged.
                            String origin_action = GlgHIUtil.GetOriginAction(origin, false);
                            if (origin_action != null) {
                                GlgHUtil.UpdateSendMessage(viewport, hdata, action,
                                                           origin_action, false, false);
                                break;
                            }
                        }
                    }

                    if (send_message)
                        GlgHUtil.SendParentMessage(viewport, message);

                    break;
                }
                break;
            }

            case 8: {
                /* Messages sent to the handler. */
                hdata = (viewport.object_kind == 13 ?
                                     ((GlgViewport) viewport).hdata :
                                     ((GlgLightViewport) viewport).hdata);
                // Commands that arrive before setup are reported and ignored.
                if (hdata == null) {
                    GlgGlobal.ErrorHandler("Can't handle message: setup hierarchy first.",
                                           2, null);
                    break;
                }

                String message_name = cb.message_name;

                double sign;
                boolean page;

                // The four recognised names set a direction sign and whether the page form of the
                // step is used; any other name breaks out without setting cb.used, so the caller
                // can tell it was not handled.
                if (message_name.equals("Increase")) {
                    sign = 1.;
                    page = false;
                } else if (message_name.equals("Decrease")) {
                    sign = -1.;
                    page = false;
                } else if (message_name.equals("PageIncrease")) {
                    sign = 1.;
                    page = true;
                } else if (message_name.equals("PageDecrease")) {
                    sign = -1.;
                    page = true;
                } else {
                    break;
                }

                GlgSliderHandler.ProcessIncreaseAction(viewport, hdata, 'n',
                                                       sign, page, false, message_name, false, 0.);
                // cb.used is set for any of the four recognised names, whatever
                // ProcessIncreaseAction did.
                cb.used = true;

                break;
            }
        }
    }

    /**
     * mode == 0: sets the value from the pointer position;
     * mode != 0: requests a page increment towards the pointer position
     * (the IncrementOnClick value is passed as the mode).
     *
     * returns: 0 or 1 (no value change);
     * returns: 2 (value was set);
     */
    static int SetKnobValueFromEvent(GlgObject viewport, GlgPoint v, int mode) {
        GlgObject rotate_angle = null;
        double start_angle_val = 0.;
        double end_angle_val = 0.;

        GlgObject hdata = (viewport.object_kind == 13 ?
                                       ((GlgViewport) viewport).hdata :
                                       ((GlgLightViewport) viewport).hdata);

        // ValueParam is preferred when present; the hard-linked Value stored at setup is used only
        // without it.
        GlgObject value = (GlgObject)
                GlgResUtil.obGetTypedResourceGen(hdata, "ValueParam", 4, false, false, false);

        if (value == null)
            value = (GlgObject)
                    GlgResUtil.obGetTypedResourceGen(hdata, "Value", 4, true, false, false);

        GlgObject value_change = (GlgObject)
                GlgResUtil.obGetTypedResourceGen(hdata, "ValueChange", 4, true, false, false);
        GlgObject value_last = (GlgObject)
                GlgResUtil.obGetTypedResourceGen(hdata, "ValueLast", 4, true, false, false);

        // A missing value, ValueChange or ValueLast means hdata no longer matches the names setup
        // used, so the event is dropped with 0.
        if (value == null || value_change == null || value_last == null) {
            GlgGlobal.ErrorHandler("Reset the handler before running if resource names changed!",
                                   2, null);
            return 0;
        }

        GlgObject start_angle = (GlgObject)
                GlgResUtil.obGetTypedResourceGen(hdata, "StartAngle", 4, false, false, false);
        GlgObject end_angle = (GlgObject)
                GlgResUtil.obGetTypedResourceGen(hdata, "EndAngle", 4, false, false, false);

        // RotateAngle is consulted only when EndAngle is absent.
        if (end_angle == null)
            rotate_angle = (GlgObject)
                    GlgResUtil.obGetTypedResourceGen(hdata, "RotateAngle", 4, false, false, false);

        GlgObject center = (GlgObject)
                GlgResUtil.obGetTypedResourceGen(hdata, "Center", 4, false, false, false);
        GlgObject plane = (GlgObject)
                GlgResUtil.obGetTypedResourceGen(hdata, "Plane", 4, false, false, false);
        GlgObject active_area = (GlgObject)
                GlgResUtil.obGetTypedResourceGen(hdata, "ActiveArea", 4, false, false, false);

        GlgObject obj;

        /* Check if the motion is inside the hot area polygon. */
        if (active_area != null) {
            GlgPolygon pol = (GlgPolygon) GlgUtil.obPolygon(active_area);
            // A pointer outside ActiveArea, or on its border, ends the call with 0 before any
            // state changes.
            if (!pol.PointInsidePolygonNoBorder(v))
                return 0;
        }

        if (mode != 0) {
            GlgObject active_element = (GlgObject)
                    GlgResUtil.obGetTypedResourceGen(hdata, "ActiveElement", 4, false, false, false);

            if (active_element != null) {
                /*
                 * Send a selection message to the active element; a non-zero
                 * result cancels the increment.
                 */
                GlgCube cube = (GlgCube) GlgUtil.GetCacheObject(2);
                // pick_resolution is truncated to an integer and widens the box that far each way;
                // a resolution of 3 at pointer (100, 50) gives corners (97, 47) and (103, 53).
                double pick_res = ((int)
                        ((GlgDDataValue) GlgGlobal.pick_resolution).value);
                cube.p1.x = v.x - pick_res;
                cube.p1.y = v.y - pick_res;
                cube.p2.x = v.x + pick_res;
                cube.p2.y = v.y + pick_res;

                GlgMessage message = GlgUtil.NewMessage(22);
                ((GlgBaseSelectionMessage) message).select_box = cube;

                int action = active_element.obSendMessage(message);

                // Dropping to mode 0 means this press sets the value directly from the angle, as a
                // drag would, instead of stepping.
                if (action != 0)
                    mode = 0;

                // The message and the cube go back to the cache as soon as the element's answer
                // has been read.
                GlgUtil.FreeCacheObject(message, 14);
                message = null;

                if (cube != null) {
                    GlgUtil.FreeCacheObject(cube, 2);
                    cube = null;
                }
            }
        }

        /* Find the center of the rotation. */
        GlgPoint start_point = (GlgPoint) GlgUtil.GetCacheObject(3);

        if (center != null && center.object_level >= 3) {
            // The pivot is the midpoint of the Center object's screen_bbox corners, read only when its
            // object_level passes the same test used at setup.
            start_point.x = (((GlgDrawable) center).screen_bbox.p1.x + ((GlgDrawable) center).screen_bbox.p2.x) / 2.;
            start_point.y = (((GlgDrawable) center).screen_bbox.p1.y + ((GlgDrawable) center).screen_bbox.p2.y) / 2.;
            start_point.z = (((GlgDrawable) center).screen_bbox.p1.z + ((GlgDrawable) center).screen_bbox.p2.z) / 2.;
        } else {
            // With no usable Center, rotation is around the middle of the drawing area (a light
            // viewport's client area, in its parent's window), less the scrollbar when that pan
            // bit is set and panning isn't disabled. A width of 200 with a 16 pixel scrollbar
            // gives 92.
            start_point.x = (viewport.object_kind == 13
                             ? ((GlgScreen) ((GlgViewport) viewport).screen).width
                               - ((((GlgViewport) viewport).pan & 2) != 0 && !((GlgViewport) viewport).pan_disabled
                                  ? ((GlgViewport) viewport).scrollbar_width : (byte) 0)
                             : ((GlgLightViewport) viewport).client_width) / 2
                            + (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_x);
            start_point.y = (viewport.object_kind == 13
                             ? ((GlgScreen) ((GlgViewport) viewport).screen).height
                               - ((((GlgViewport) viewport).pan & 1) != 0 && !((GlgViewport) viewport).pan_disabled
                                  ? ((GlgViewport) viewport).scrollbar_width : (byte) 0)
                             : ((GlgLightViewport) viewport).client_height) / 2
                            + (viewport.object_kind == 13 ? 0 : ((GlgLightViewport) viewport).client_y);
            start_point.z = 0.;
        }

        // Missing angles default to 0 and 360; StartAngle 30 with RotateAngle 90 and no EndAngle
        // gives the range 30 to 120.
        start_angle_val = start_angle != null ? ((GlgDDataValue) start_angle).xf_value : 0.;
        end_angle_val = end_angle != null ? ((GlgDDataValue) end_angle).xf_value :
                        rotate_angle != null ? start_angle_val +
                                               ((GlgDDataValue) rotate_angle).xf_value : 360.;

        /* If "plane" is specified, project the point v onto this plane. */
        if (plane != null) {
            // The pointer's z is replaced by its projection onto Plane, or 0 when the projection
            // is null, so the point taken back to local coordinates lies on that plane.
            GlgUtil.GetPolygonNormalVector(plane, ((GlgPolygon) plane).normal_vector);
            GlgDouble zval = ((GlgPolygon) plane).pyProjectPointZ(v);
            if (zval != null)
                v.z = zval.dvalue;
            else
                v.z = 0.;

            if (zval != null) {
                GlgUtil.FreeCacheObject(zval, 4);
                zval = null;
            }
        }

        /* Inverse drawing transformations to get the local coordinates. */
        GlgMatrix inversed = (GlgMatrix) GlgUtil.CreateDrawingInversedMatrix(viewport);

        GlgPoint start_point_local = (GlgPoint) GlgUtil.GetCacheObject(3);
        GlgPoint v_local = (GlgPoint) GlgUtil.GetCacheObject(3);

        // The pivot and the pointer go through the same inverse drawing matrix, so the angle below
        // is measured in the knob's own coordinates; the matrix is freed right after.
        inversed.mtTransformGPoint(start_point, start_point_local);
        inversed.mtTransformGPoint(v, v_local);

        if (inversed != null) {
            GlgUtil.FreeCacheObject(inversed, 12);
            inversed = null;
        }

        /* Get flat angle between start point and v. */
        double new_value = GlgUtil.GetFlatAngle1(start_point_local, v_local);

        // die first holds a full turn of 360 for the wrapping below and is later reused for the
        // 0..1 fraction; start_v and end_v hold the range in ascending order, and the original
        // direction is restored after clamping.
        double die = 360.;
        double start_v, end_v;
        if (start_angle_val <= end_angle_val) {
            start_v = start_angle_val;
            end_v = end_angle_val;
        } else {
            start_v = end_angle_val;
            end_v = start_angle_val;
        }

        // The cached points are freed once the angle has been taken; only new_value is used from
        // here on.
        if (start_point != null) {
            GlgUtil.FreeCacheObject(start_point, 3);
            start_point = null;
        }
        if (start_point_local != null) {
            GlgUtil.FreeCacheObject(start_point_local, 3);
            start_point_local = null;
        }
        if (v_local != null) {
            GlgUtil.FreeCacheObject(v_local, 3);
            v_local = null;
        }

        /* Rotate the angle clockwise or counter clockwise to the valid range. */
        if (new_value < start_v || new_value > end_v) {
            // An angle outside the range is first tried one full turn up or down; with range 0 to
            // 270, an angle of -90 becomes 270.
            if (new_value + 360. >= start_v && new_value + 360 <= end_v)
                new_value += 360.;
            else if (new_value - 360. >= start_v && new_value - 360 <= end_v)
                new_value -= 360.;
            else {
                /* Allow the slider to stick a little outside the given range. */
                double gap = (die - (end_v - start_v)) / 2.;
                // Otherwise the unused arc is split into two bands of width gap, one beside each
                // end. With range 0 to 270 the gap is 45: 340 shifted down to -20 lands in the
                // band below the start and later clamps to 0, while 300 fits neither band, stays
                // 300 and clamps to 1. So the pointer snaps to the nearer end.
                if (gap != 0.) {
                    double low = start_v < start_v - gap ? start_v : start_v - gap;
                    double high = start_v > start_v - gap ? start_v : start_v - gap;
                    if (new_value + die >= low &&
                        new_value + die <= high)
                        new_value += die;
                    else if (new_value - die >= low &&
                             new_value - die <= high)
                        new_value -= die;
                    else {
                        low = end_v < end_v + gap ? end_v : end_v + gap;
                        high = end_v > end_v + gap ? end_v : end_v + gap;
                        if (new_value + die >= low &&
                            new_value + die <= high)
                            new_value += die;
                        else if (new_value - die >= low &&
                                 new_value - die <= high)
                            new_value -= die;
                    }
                }
            }
        }

        // The angle becomes a fraction of the range: range 30 to 120 and angle 60 give (60 - 30) /
        // 90 = 0.333, and a zero-width range always gives 0. After clamping to 0..1, a StartAngle
        // of 120 with EndAngle 30 turns the same 0.333 into 0.667.
        die = end_v - start_v != 0. ?
              (new_value - start_v) / (end_v - start_v) : 0.;

        if (die <= 0.)
            die = 0.;
        else if (die > 1.)
            die = 1.;

        /* Reverse the direction if the start angle is past the end angle. */
        if (start_angle_val > end_angle_val)
            die = 1. - die;

        obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(hdata, "Granularity", 4, false, false, false);

        // GranulateValue may return null, in which case the fraction is used unrounded; a returned
        // GlgDouble is copied out and then freed.
        GlgDouble square = GlgHUtil.GranulateValue(obj, die);

        if (square != null) {
            die = square.dvalue;
            if (square != null) {
                GlgUtil.FreeCacheObject(square, 4);
                square = null;
            }
        }

        // In step mode the pointer's fraction only picks a direction relative to the value's
        // current xf_value, and an exact match returns 1 with no step. ProcessIncreaseAction takes
        // the page step, and its result decides whether a repeat toward the same target fraction
        // is started.
        if (mode != 0) {
            double increment;
            if (die > ((GlgDDataValue) value).xf_value)
                increment = 1.;
            else if (die < ((GlgDDataValue) value).xf_value)
                increment = -1.;
            else
                return 1;

            /* mode != 0 means the fixed increment IncreaseAction is requested. */

            boolean message_start = GlgSliderHandler.ProcessIncreaseAction(viewport, hdata, 'n', increment, true,
                                                                           false, increment == 1. ? "PageIncrease" : "PageDecrease", mode == 1, die);

            obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(hdata,
                                                               "InternalState", 4, true, false, false);
            // InternalState is set to 2 after a step, which the motion branch of EntryPoint does
            // not act on.
            if (obj != null) {
                ((GlgDDataValue) obj).value = 2.;
            } else {
                GlgGlobal.ErrorHandler("Reset the handler before running if resource names changed!",
                                       2, null);
            }

            if (message_start)
                GlgSliderHandler.StartSliderRepeat(viewport, hdata, 'n',
                                                   increment, mode == 1, die, true);

            // Step mode always returns 0 from here, so the press handler sends no Click for it.
            return 0;
        }

        /* Calculate the value change. */
        ((GlgDDataValue) value_change).value = die - ((GlgDDataValue) value_last).value;
        ((GlgDDataValue) value_last).value = die;

        // ValueChange and ValueLast are updated on every direct set, even when the value itself
        // ends up unchanged; moving from 0.25 to 0.4 stores 0.15. The value is written through
        // SetInversedValue only when the fraction differs from its xf_value, and only then is 2
        // returned to trigger Click or Motion.
        if (((GlgDDataValue) value).xf_value != die) {
            GlgUtil.SetInversedValue(value, die, true);
            return 2;
        }

        return 1;
    }

}
