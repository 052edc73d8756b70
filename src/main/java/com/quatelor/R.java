package com.quatelor;

/**
 * Identificadores de los recursos de la aplicación.
 */
public final class R {
    private R() { /* sin instancias */ }

    public static final class drawable {
        private drawable() {}
        public static int app_icon = 0x7f07004f;
        public static int virtual_concierge = 0x7f070083;
        public static int virtual_concierge_talking = 0x7f070084;
    }

    public static final class raw {
        private raw() {}
        public static int conserje_saludo = 0x7f0c0004;
        public static int conserje_saludo_original = 0x7f0c0006;
        public static int avatar_asistencia_movimiento = 0x7f0c0003;
        public static int residente_menu = 0x7f0c001f;
        public static int residente_qr = 0x7f0c0020;
        public static int residente_fob = 0x7f0c001d;
        public static int instruccion_seleccionar_unidad = 0x7f0c0015;
        public static int instruccion_documento_frente = 0x7f0c000d;
        public static int instruccion_documento_reverso = 0x7f0c000f;
        public static int instruccion_confirmar_datos = 0x7f0c000b;
        public static int instruccion_llamando_nuevamente = 0x7f0c0011;
        public static int instruccion_reintentar_llamada = 0x7f0c0013;
        public static int instruccion_solicitud_enviada = 0x7f0c0019;
        public static int instruccion_acceso_autorizado = 0x7f0c0007;
        public static int instruccion_acceso_rechazado = 0x7f0c0009;
        public static int instruccion_sesion_inactiva = 0x7f0c0017;

        // ── INGLÉS ────────────────────────────────────────────────────────
        public static int conserje_saludo_en                   = 0x7f0c0005;
        public static int proceso_cancelado_en                 = 0x7f0c001b;
        public static int residente_qr_en                      = 0x7f0c0021;
        public static int residente_fob_en                     = 0x7f0c001e;
        public static int residente_app_instalar_en            = 0x7f0c001c;
        public static int instruccion_seleccionar_unidad_en   = 0x7f0c0016;
        public static int instruccion_documento_frente_en     = 0x7f0c000e;
        public static int instruccion_documento_reverso_en    = 0x7f0c0010;
        public static int instruccion_confirmar_datos_en      = 0x7f0c000c;
        public static int instruccion_llamando_nuevamente_en  = 0x7f0c0012;
        public static int instruccion_reintentar_llamada_en   = 0x7f0c0014;
        public static int instruccion_solicitud_enviada_en    = 0x7f0c001a;
        public static int instruccion_acceso_autorizado_en    = 0x7f0c0008;
        public static int instruccion_acceso_rechazado_en     = 0x7f0c000a;
        public static int instruccion_sesion_inactiva_en      = 0x7f0c0018;
        public static int asistencia_menu_en                  = 0x7f0c0001;
        public static int asistencia_porteria_en              = 0x7f0c0002;
        public static int asistencia_administracion_en        = 0x7f0c0000;

        // ── SALUDOS ───────────────────────────────────────────────────────
        public static int saludo_conserje_hq                  = 0x7f0c0028;
        public static int saludo_claro                         = 0x7f0c0027;

        public static int residente_sin_credencial             = 0x7f0c0026;

        // ── VALIDACIÓN DEL QR ─────────────────────────────────────────────
        public static int residente_qr_validando               = 0x7f0c0024;
        public static int residente_qr_validando_en            = 0x7f0c0025;
        public static int residente_qr_invalido                = 0x7f0c0022;
        public static int residente_qr_invalido_en             = 0x7f0c0023;
    }

    public static final class style {
        private style() {}
        public static int Theme_AccesoIQ = 0x7f0e00f7;
    }
}
