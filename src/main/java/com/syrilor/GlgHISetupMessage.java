package com.syrilor;

class GlgHISetupMessage extends GlgSetupMessage
{
GlgObject parent_obj;
GlgObject setup_object;
GlgObject child_obj;
boolean is_reset;
boolean is_loaded;
int depth;
byte level;

GlgHISetupMessage( int type )
{
  super( type );
}

@Override
GlgMessage init()
{
  parent_obj = null;
  setup_object = null;
  child_obj = null;
  is_reset = false;
  is_loaded = false;
  depth = 0;
  level = 0;
  return super.init();
}

/**
 * init leaves this flag unchanged, so clear it separately when needed.
 */
boolean is_flagged;

} /* GlgHISetupMessage */
