package com.galvivo.core

/** The scheme of a verified identity. */
class Scheme
