/*
 * Carries per-pass setup state as plain fields; init clears every field except is_flagged back to
 * null, false or 0, then runs the superclass init.
 */
package com.syrilor;

class GlgHISetupMessage extends GlgSetupMessage
{
GlgObject parent_obj;
GlgObject parent_lv;
GlgObject inherited_xf_list, setup_viewport;
GlgObject child_obj;
boolean is_reset;
boolean is_loaded;
int depth;
byte level;
boolean a008b, in_gis_holder, mark_data_changed;

GlgHISetupMessage( int type )
{
  super( type );
}

@Override
GlgMessage init()
{
  parent_obj = null;
  parent_lv = null;
  inherited_xf_list = setup_viewport = null;
  child_obj = null;
  is_reset = false;
  is_loaded = false;
  depth = 0;
  level = 0;
  a008b = in_gis_holder = mark_data_changed = false;
  return super.init();
}

boolean is_flagged;

} /* GlgHISetupMessage */
