/*
 * Binds a viewport to an AWT or Swing push button or checkbox and keeps the widget and the
 * drawing's on/off state in step. Call event 1 binds the viewport. It builds a message object
 * (hdata) holding Format, Origin, TooltipString, LabelString, OnStateParam and OnState, then
 * registers this handler as an item listener for toggles (widget type 3) or as an action listener
 * otherwise. The other call events (2 update, 3 invalidate, 4 teardown, 5 input, 6 and 8 messages)
 * work through hdata and do nothing while it is null. Widget callbacks go to ToggleChanged or
 * ButtonActivated, which write OnState and send ValueChanged or Activate.
 */
package com.syrilor;

import java.awt.Checkbox;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

class GlgNButtonHandler implements GlgHandler, ItemListener, ActionListener {
	/**
	 * True while SetToggleState changes the widget from code, so the item event that results is
	 * ignored instead of being reported back as a user change.
	 */
	boolean SuppressCallback;
	/**
	 * Set by call event 1 and cleared by event 4. Every case except 5 uses it without a null
	 * check, so event 1 must arrive first.
	 */
	GlgObject viewport;

	/**
	 * The clone is a fresh, unbound handler; neither the viewport nor SuppressCallback is carried
	 * over.
	 */
	public GlgHandler Clone() {
		return (new GlgNButtonHandler());
	}

	public void EntryPoint(GlgCallEvent call_event) {
		GlgObject event;
		GlgObject win, hdata, parent;

		switch (call_event.type) {
		case 2:
			hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
					: (((GlgLightViewport) viewport).hdata));
			if (hdata == null)
				break;
			// The tooltip is installed only on the first setup; later updates only refresh the
			// label and toggle state.
			if (viewport.first_di_setup)
				GlgXTooltip.SetTooltip(viewport, hdata);
			UpdateToggle(viewport);
			break;
		case 3:
			hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
					: (((GlgLightViewport) viewport).hdata));
			if (hdata == null)
				return;
			if (viewport.object_kind == 13)
				((GlgViewport) viewport).handler.setup_valid = false;
			else
				((GlgLightViewport) viewport).handler.setup_valid = false;
			break;
		// Teardown removes the tooltip and drops both hdata and viewport. Event 5 checks for a
		// null viewport because input can still arrive after this.
		case 4:
			hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
					: (((GlgLightViewport) viewport).hdata));
			if (hdata == null)
				break;
			GlgXTooltip.UnsetTooltip(viewport, hdata);
			if (viewport.object_kind == 13)
				((GlgViewport) viewport).hdata = null;
			else
				((GlgLightViewport) viewport).hdata = null;
			viewport = null;
			break;
		case 5:
			if (viewport == null)
				break;
			hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
					: (((GlgLightViewport) viewport).hdata));
			if (hdata == null)
				break;
			GlgButtonHandler.HandleTooltip(viewport, hdata, call_event.event);
			// ID 401 is KeyEvent.KEY_PRESSED in AWT; key presses are passed on to the parent's
			// handler.
			switch (call_event.event.getID()) {
			case 401:
				parent = GlgHIUtil.obGetParent(viewport);
				GlgHUtil.ProcessParentEvent(parent, call_event);
				break;
			}
			break;
		// Standard actions are tried first. For toggles, Set and Reset move both the widget and
		// OnState but pass flag false, so no ValueChanged is sent; any other action is forwarded
		// to the parent.
		case 6:
			hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
					: (((GlgLightViewport) viewport).hdata));
			if (hdata == null)
				break;
			event = call_event.message;
			String action = (String) GlgResUtil.obGetTypedResourceGen(event,
					"Action", 1, true, false, false);
			if (GlgHUtil.ProcessStandardActions(action, viewport, hdata))
				break;
			if (((GlgScreen) (((GlgViewport) viewport).screen)).widget_type == 3) {
				if (action != null && "Set" != null ? action.equals("Set")
						: action == "Set") {
					SetToggleState(viewport, true);
					SetOnState(hdata, viewport, true, false, false);
					break;
				} else if (action != null && "Reset" != null ? action
						.equals("Reset") : action == "Reset") {
					SetToggleState(viewport, false);
					SetOnState(hdata, viewport, false, false, false);
					break;
				}
			}
			GlgHUtil.SendParentMessage(viewport, event);
			break;
		// Named messages pass flag true, unlike event 6, so Set and Reset also send ValueChanged.
		// Toggles ignore Activate, and push buttons accept only Activate. Setting used marks the
		// message as handled.
		case 8:
			hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
					: (((GlgLightViewport) viewport).hdata));
			if (hdata == null) {
				GlgGlobal.ErrorHandler(
						"Can't handle message: setup hierarchy first.", 2, null);
				break;
			}
			// Toggles accept Set/Reset, push buttons accept Activate.
			if (((GlgScreen) (((GlgViewport) viewport).screen)).widget_type == 3) {
				if (call_event.message_name.equals("Set")) {
					SetToggleState(viewport, true);
					SetOnState(hdata, viewport, true, false, true);
					call_event.used = true;
				} else if (call_event.message_name.equals("Reset")) {
					SetToggleState(viewport, false);
					SetOnState(hdata, viewport, false, false, true);
					call_event.used = true;
				}
				break;
			}
			if (call_event.message_name.equals("Activate")) {
				ToggleOnState(viewport);
				GlgHUtil.UpdateSendMessage(viewport, hdata, "Activate", null,
						false, false);
				call_event.used = true;
			}
			break;
		case 1:
			viewport = call_event.object;
			// Only kind 13 is accepted, which keeps the later casts to GlgViewport valid.
			if (viewport.object_kind != 13) {
				GlgGlobal.ErrorHandler("Invalid viewport of the handler.", 2,
						null);
				break;
			}
			switch (((GlgScreen) (((GlgViewport) viewport).screen)).widget_type) {
			case 11:
			case 9:
			case 8:
			case 10:
			case 1:
			case 2:
			case 3: {
				boolean has_label;
				GlgObject on_state = null, label_string = null, tooltip_string = null;
				SuppressCallback = false;
				GlgObject on_state_param = GlgResUtil.obGetTypedResource(
						viewport, "OnStateParam", 2, 2, false, true);
				on_state = GlgResUtil.obGetTypedResource(viewport,
						"OnState", 2, 2, false, true);
				// With no OnState but an OnStateParam present, the param's xform obj6 is used when
				// the xform type is 51, and otherwise the param itself.
				if (on_state == null && on_state_param != null)
					on_state = (on_state_param.xform != null && ((GlgXform) (on_state_param.xform)).type == 51 ? ((GlgXform) (on_state_param.xform)).obj6
							: on_state_param);
				label_string = GlgResUtil.obGetTypedResource(viewport,
						"LabelString", 2, 1, false, true);
				tooltip_string = GlgResUtil.obGetTypedResource(viewport,
						"TooltipString", 2, 1, false, false);
				// Recorded before the default is made, so the widget label is set only from a real
				// LabelString resource and never from the viewport-name fallback.
				has_label = label_string != null;
				// Missing resources are created so the message object always has them.
				if (label_string == null) {
					label_string = new GlgSDataValue(viewport.name);
					label_string.name = "LabelString";
					label_string.dataType = 1;
				}
				if (tooltip_string == null) {
					tooltip_string = new GlgSDataValue((String) null);
					tooltip_string.name = "TooltipString";
				}
				// Only toggles get a default OnState; a push button without one simply has none.
				if (on_state == null
						&& ((GlgScreen) (((GlgViewport) viewport).screen)).widget_type == 3) {
					on_state = new GlgDDataValue(null);
					on_state.name = "OnState";
				}
				// The state is added to the message through a hard link named OnState rather than
				// as the object itself.
				if (on_state != null) {
					GlgObject link = GlgResourceReference
							.obCreateHardLink(on_state, "OnState", null);
					on_state = link;
				}
				// Storing the message as hdata is what makes the other call events and callbacks
				// active.
				win = GlgHUtil.CreateMessage(viewport);
				if (viewport.object_kind == 13)
					((GlgViewport) viewport).hdata = win;
				else
					((GlgLightViewport) viewport).hdata = win;
				GlgResUtil.obSetTypedResourceGen(win, "Format", 1, "Button",
						false, false);
				GlgResUtil.obSetTypedResourceGen(win, "Origin", 1,
						(viewport.name != null ? viewport.name
								: ""), false, false);
				if (tooltip_string != null)
					((GlgContainer) win).Add(tooltip_string, 0, 0, null, null);
				if (label_string != null)
					((GlgContainer) win).Add(label_string, 0, 0, null, null);
				if (on_state_param != null)
					((GlgContainer) win)
							.Add(on_state_param, 0, 0, null, null);
				if (on_state != null)
					((GlgContainer) win).Add(on_state, 0, 0, null, null);
				Object w = ((GlgScreen) (((GlgViewport) viewport).screen)).widget;
				if (((GlgScreen) (((GlgViewport) viewport).screen)).widget_type == 3)
					GlgAWT.AddItemListener(w, this);
				else
					GlgAWT.AddActionListener(w, this);
				// Widget type 2 never gets its label set, here or in UpdateToggle.
				if (has_label
						&& ((GlgScreen) (((GlgViewport) viewport).screen)).widget_type != 2)
					GlgAWT.SetMotifLabel(viewport,
							((GlgSDataValue) (label_string)).value);
				break;
			}
			default:
				GlgGlobal.ErrorHandler(
						"Invalid widget type for GlgNButton handler.", 2, null);
				break;
			}
			break;
		}
	}

	/**
	 * OnStateParam is preferred over OnState. When it has an xform, the value is written through
	 * SetInversedValue; otherwise the raw value is written. With toggle true the given value is
	 * ignored and the current state is inverted: a current value of 0.7 is above 0.5, so 0.0 is
	 * written. With flag true, ValueChanged is sent afterwards.
	 */
	void SetOnState(GlgObject hdata, GlgObject viewport, boolean value,
			boolean toggle, boolean flag) {
		GlgObject on_state = null;
		boolean is_toggle, use_xform = false;
		is_toggle = ((GlgScreen) (((GlgViewport) viewport).screen)).widget_type == 3;
		on_state = (GlgObject) GlgResUtil.obGetTypedResourceGen(hdata,
				"OnStateParam", 4, false, false, false);
		if (on_state != null) {
			use_xform = on_state.xform != null;
		} else
			on_state = (GlgObject) GlgResUtil.obGetTypedResourceGen(hdata,
					"OnState", 4, is_toggle, false, false);
		// When neither resource is found, only toggles report an error; push buttons return
		// quietly.
		if (on_state == null) {
			if (is_toggle)
				GlgGlobal
						.ErrorHandler(
								"Reset the handler before running if resource names changed!",
								2, null);
			return;
		}
		if (toggle) {
			if (use_xform)
				value = !(((GlgDDataValue) (on_state)).xf_value > 0.5);
			else
				value = !(((GlgDDataValue) (on_state)).value > 0.5);
		}
		if (use_xform)
			on_state = GlgUtil.SetInversedValue(on_state, value ? 1.0 : 0.0,
					false);
		else
			((GlgDDataValue) (on_state)).value = value ? 1.0 : 0.0;
		on_state.obChangeLocalVP(viewport);
		if (flag)
			GlgHUtil.UpdateSendMessage(viewport, hdata, "ValueChanged", null,
					on_state.di_setup, false);
	}

	/**
	 * Refreshes the label from the message's LabelString, using the transformed value once it is
	 * set up. For toggles it then reads the transformed OnStateParam, or else the raw OnState, and
	 * sets the checkbox to on when the value is above 0.5.
	 */
	void UpdateToggle(GlgObject viewport) {
		boolean on_state = false;
		GlgObject on_state_obj = null, wobj = null;
		GlgObject hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
				: (((GlgLightViewport) viewport).hdata));
		if (hdata == null)
			return;
		wobj = GlgResUtil.obGetTypedResource(hdata, "LabelString", 2, 1, true,
				true);
		if (wobj != null && wobj.dataType == 0
				&& ((GlgScreen) (((GlgViewport) viewport).screen)).widget_type != 2)
			GlgAWT.SetMotifLabel(viewport,
					wobj.di_setup ? ((GlgSDataValue) (wobj)).xf_value
							: ((GlgSDataValue) (wobj)).value);
		if (((GlgScreen) (((GlgViewport) viewport).screen)).widget_type != 3)
			return;
		on_state_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(hdata,
				"OnStateParam", 4, false, false, false);
		if (on_state_obj != null) {
			on_state = ((GlgDDataValue) (on_state_obj)).xf_value > 0.5;
		} else {
			on_state_obj = (GlgObject) GlgResUtil.obGetTypedResourceGen(hdata,
					"OnState", 4, true, false, false);
			if (on_state_obj != null)
				on_state = ((GlgDDataValue) (on_state_obj)).value > 0.5;
		}
		if (on_state_obj != null)
			SetToggleState(viewport, on_state);
		else
			GlgGlobal
					.ErrorHandler(
							"Reset the handler before running if resource names changed!",
							2, null);
	}

	/**
	 * Flips the state without sending ValueChanged; the callers send Activate themselves.
	 */
	void ToggleOnState(GlgObject viewport) {
		GlgObject hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
				: (((GlgLightViewport) viewport).hdata));
		if (hdata == null)
			return;
		SetOnState(hdata, viewport, false, true, false);
	}

	void SetToggleState(GlgObject viewport, boolean on_state) {
		// The previous flag is saved and restored so that nested calls don't clear suppression
		// early.
		boolean was_suppress = SuppressCallback;
		SuppressCallback = true;
		SetState(((GlgScreen) (((GlgViewport) viewport).screen)).widget,
				on_state);
		SuppressCallback = was_suppress;
	}

	/**
	 * GlgGlobal.use_swing decides whether the widget is cast to JCheckBox or to the AWT Checkbox.
	 */
	static void SetState(Object w, boolean on_state) {
		if (GlgGlobal.use_swing)
			((JCheckBox) w).setSelected(on_state);
		else
			((Checkbox) w).setState(on_state);
	}

	public void itemStateChanged(ItemEvent e) {
		boolean is_selected = e.getStateChange() == ItemEvent.SELECTED;
		ToggleChanged(is_selected);
	}

	void ToggleChanged(boolean is_selected) {
		GlgObject hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
				: (((GlgLightViewport) viewport).hdata));
		if (hdata == null || SuppressCallback)
			return;
		// In run mode 1 or API edit mode, widgets inside the main drawing area viewport ignore
		// user clicks.
		if ((GlgGlobal.run_mode == 1 || GlgGlobal.api_edit_mode)
				&& GlgHIUtil.obIsChildOf(viewport,
						GlgGlobal.main_drawing_area_vp,
						GlgGlobal.api_edit_mode))
			return;
		SetOnState(hdata, viewport, is_selected, false, true);
	}

	public void actionPerformed(ActionEvent e) {
		ButtonActivated();
	}

	void ButtonActivated() {
		GlgObject hdata = (viewport.object_kind == 13 ? ((GlgViewport) viewport).hdata
				: (((GlgLightViewport) viewport).hdata));
		if (hdata == null || SuppressCallback)
			return;
		if ((GlgGlobal.run_mode == 1 || GlgGlobal.api_edit_mode)
				&& GlgHIUtil.obIsChildOf(viewport,
						GlgGlobal.main_drawing_area_vp,
						GlgGlobal.api_edit_mode))
			return;
		// An action event from a toggle widget only reports the resource-name error and changes
		// nothing.
		if (((GlgScreen) (((GlgViewport) viewport).screen)).widget_type == 3) {
			GlgGlobal
					.ErrorHandler(
							"Reset the handler before running if resource names changed!",
							2, null);
			return;
		}
		// A push button flips OnState if it has one, then always sends Activate.
		ToggleOnState(viewport);
		GlgHUtil.UpdateSendMessage(viewport, hdata, "Activate", null, false,
				false);
	}
}
