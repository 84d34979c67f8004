/*
 * A single callback that receives each alarm with its data object, alarm object, label and action
 * strings.
 */
package com.syrilor;

/**
 * Receives the alarms raised by alarm transformations.
 */
public interface GlgAlarmHandler
{
    void Alarm( GlgObject data_obj, GlgObject alarm_obj, String alarm_label,
		String action, String subaction, Object reserved );
}
