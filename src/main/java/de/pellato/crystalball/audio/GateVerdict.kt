package de.pellato.crystalball.audio

/** What [StrumGate] makes of one window: quiet, a fresh strum, or a string still sounding. */
enum class GateVerdict { QUIET, STRUM, SOUNDING }
