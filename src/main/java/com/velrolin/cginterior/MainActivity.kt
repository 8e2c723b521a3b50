package com.velrolin.cginterior

import com.meldetro.caga.CagaActivity

/**
 * Adds nothing to CagaActivity; all behaviour comes from the superclass.
 */
class MainActivity : CagaActivity()
