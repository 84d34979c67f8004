package com.syrilor;

/** A pooled data sample of the extended kind. */
class GlgDataSampleExt extends GlgDataSample {
}
