/*
 * One row of a state transition table: the byte-sized states, delay flag and event label to match,
 * paired with the states to move to and whether to send a message.
 */
package com.syrilor;

class GlgTableEntry
{
    /* Both input object attr
     * (that must be different for each state)
     * and output transition data are kept in this
     * record.
     */
    byte on_state;
    byte in_state;
    byte pressed_state;
    byte armed_state;
    byte delay_state;
    byte delay_flag;
    int ev_label;
    byte on_state_new;
    byte in_state_new;
    byte pressed_state_new;
    byte armed_state_new;
    byte delay_started_new;
    byte delay_state_new;
    boolean send_message;

    /**
     * Narrows every state to a byte. The output parameters are out of field order: chk5_new, which
     * comes before S4_new, sets delay_started_new, and S4_new sets delay_state_new.
     */
    GlgTableEntry( int S0, int S1, int S2, int S3, int S4, int chk5, int ev_label,
            /* Parameters below are outputs */
            int S0_new, int S1_new, int S2_new, int S3_new, int chk5_new,
            int S4_new, boolean _send_message )
    {
        on_state = (byte) S0;
        in_state = (byte) S1;
        pressed_state = (byte) S2;
        armed_state = (byte) S3;
        delay_state = (byte) S4;
        delay_flag = (byte) chk5;
        this.ev_label = ev_label;
        on_state_new = (byte) S0_new;
        in_state_new = (byte) S1_new;
        pressed_state_new = (byte) S2_new;
        armed_state_new = (byte) S3_new;
        delay_started_new = (byte) chk5_new;
        delay_state_new = (byte) S4_new;
        send_message = _send_message;
    }
}
