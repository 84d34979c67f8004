package com.syrilor;

class GlgHISetupMessage extends GlgSetupMessage
{
GlgObject parent_obj;
GlgObject a146;
GlgObject a040, a041;
GlgObject child_obj;
boolean is_reset;
boolean is_loaded;
int depth;
byte level;
boolean a008b, a110, a145;

GlgHISetupMessage( int type )
{
  super( type );
}

@Override
GlgMessage init()
{
  parent_obj = null;
  a146 = null;
  a040 = a041 = null;
  child_obj = null;
  is_reset = false;
  is_loaded = false;
  depth = 0;
  level = 0;
  a008b = a110 = a145 = false;
  return super.init();
}

/**
 * init leaves this flag unchanged, so clear it separately when needed.
 */
boolean is_flagged;

} /* GlgHISetupMessage */
