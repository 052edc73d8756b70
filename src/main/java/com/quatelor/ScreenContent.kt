/*
 * Holds the fixed text and label content that the kiosk screens place into Text fields, Buttons
 * and panels. Each entry is built once and read wherever a screen needs it. Entries with no
 * receiver are wrapped under their own composition group key. Entries with a RowScope receiver are
 * plain composable lambdas that a Button uses as its content. Most entries pick their wording
 * through tx, so they compose in Spanish or English according to IS_ENGLISH at the time they are
 * drawn.
 */
package com.quatelor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable content of the MainActivity screens, each bound to a fixed composition group key.
object ScreenContent{
/**
 * The first argument is the fixed composition group key Compose uses to match this content across
 * recompositions, so every entry here needs its own key. Content with no receiver stays the
 * runtime's composable lambda. tx takes the Spanish text first and the English text second, as
 * in every call in this object.
 */
val adminEmailLabel=composableLambdaInstance(1192076494,false,@Composable { Text(tx("Correo administrativo","Administrator email")) })
/**
 * KioskTest.signIn finds the sign-in fields by "Correo administrativo" and "Contraseña", so
 * changing the Spanish wording of this label or adminEmailLabel breaks every test that signs in.
 */
val passwordLabel=composableLambdaInstance(696518327,false,@Composable { Text(tx("Contraseña","Password")) })
/**
 * Content that runs with a RowScope receiver is a plain composable lambda with the scope as its
 * parameter, so the compiler keys it and a Button takes it as its content: wrapped again by
 * composableLambdaInstance, its invoke fails the runtime's function-arity check. The EN and ES
 * conditions are opposites on IS_ENGLISH, so exactly one of the two labels is bold at any time.
 */
val englishButtonLabel=@Composable { _: RowScope -> Text(
        text="EN",
        fontWeight=if(IS_ENGLISH)FontWeight.Bold else FontWeight.Normal,
    ) }
/**
 * The tests switch languages by clicking the "EN" and "ES" texts, so these two labels stay fixed
 * and are never passed through tx.
 */
val spanishButtonLabel=@Composable { _: RowScope -> Text(
        text="ES",
        fontWeight=if(!IS_ENGLISH)FontWeight.Bold else FontWeight.Normal,
    ) }
/**
 * LanguageAndVoiceTest waits for the English wording of this greeting after clicking EN, so it
 * must match the tx second argument exactly.
 */
val helloText=composableLambdaInstance(1441294972,false,@Composable { Text(
        text=tx("¡Hola! Estoy aquí para ayudarle","Hello! I am here to help you"),
        modifier=Modifier.padding(horizontal=14.dp,vertical=10.dp),
        color=Green,
        fontWeight=FontWeight.Bold,
    ) })
/**
 * The two texts stack in a centered Column with 22dp of side padding. The title is larger, at
 * 22sp, and the subtitle is 15sp, with both lines centered.
 */
val installAppContent=composableLambdaInstance(598611790,false,@Composable { Column(modifier=Modifier.padding(horizontal=22.dp,vertical=14.dp),horizontalAlignment=Alignment.CenterHorizontally) {
        Text(
            text=tx("Instale la app de residentes","Install the resident app"),
            color=Color.White,
            fontSize=22.sp,
            fontWeight=FontWeight.Bold,
            textAlign=TextAlign.Center,
        )
        // The subtitle uses white at 0.9 alpha so it reads dimmer than the full-white title above
        // it.
        Text(
            text=tx("Escanee el código del panel derecho con su teléfono","Scan the code in the right panel with your phone"),
            color=Color.White.copy(alpha=0.9f),
            fontSize=15.sp,
            textAlign=TextAlign.Center,
        )
} })
/**
 * This entry has the same Column layout as installAppContent, but its title is 21sp.
 */
val assistanceContent=composableLambdaInstance(1423801897,false,@Composable { Column(modifier=Modifier.padding(horizontal=22.dp,vertical=14.dp),horizontalAlignment=Alignment.CenterHorizontally) {
        Text(
            text=tx("☎  Asistencia de la comunidad","☎  Community assistance"),
            color=Color.White,
            fontSize=21.sp,
            fontWeight=FontWeight.Bold,
            textAlign=TextAlign.Center,
        )
        Text(
            text=tx("Seleccione portería o administración","Select the front desk or management office"),
            color=Color.White.copy(alpha=0.9f),
            fontSize=15.sp,
            textAlign=TextAlign.Center,
        )
} })
/**
 * The row has three parts in order: the home symbol, a 10dp gap and a left-aligned two-line
 * caption. Tests click the "RETURN HOME" or "VOLVER AL INICIO" caption text, not the symbol.
 */
val returnHomeButtonContent=@Composable { _: RowScope -> Text(
        text="⌂",
        fontSize=23.sp,
        fontWeight=FontWeight.Bold,
    )
    // The spacer keeps the home symbol 10dp apart from the two-line caption in the same row.
    Spacer(modifier=Modifier.width(10.dp))
    Column(horizontalAlignment= Alignment.Start) {
        Text(tx("VOLVER AL INICIO","RETURN HOME"),fontSize=16.sp,fontWeight=FontWeight.Bold)
        // The secondary caption is dimmed to 0.86 alpha and set at 11sp, below the 16sp bold main
        // line.
        Text(tx("Cancelar este proceso","Cancel this process"),color=Color.White.copy(alpha=0.86f),fontSize=11.sp)
    } }
/**
 * The visitor label is 18sp, while the resident label below is 16sp. The tests find both buttons
 * by this wording.
 */
val visitorButtonLabel=@Composable { _: RowScope -> Text(
        text=tx("SOY VISITANTE","I AM A VISITOR"),
        fontSize=18.sp,
        fontWeight=FontWeight.Bold,
    ) }
val residentButtonLabel=@Composable { _: RowScope -> Text(
        text=tx("SOY RESIDENTE","I AM A RESIDENT"),
        fontSize=16.sp,
        fontWeight=FontWeight.Bold,
    ) }
val getResidentAppButtonLabel=@Composable { _: RowScope -> Text(tx("OBTENER APP DE RESIDENTES","GET THE RESIDENT APP"),fontWeight=FontWeight.Bold) }
/**
 * The phone symbol and the label sit side by side in the button's row. Tests click the label text
 * to open the assistance panel.
 */
val emergencyButtonContent=@Composable { _: RowScope -> Text(
        text="☎",
        fontSize=21.sp,
        fontWeight=FontWeight.Bold,
    )
    // The spacer keeps the phone symbol 9dp apart from the label text.
    Spacer(modifier=Modifier.width(9.dp))
    Text(
        text=tx("EMERGENCIA O ASISTENCIA","EMERGENCY OR ASSISTANCE"),
        fontSize=15.sp,
        fontWeight=FontWeight.Bold,
    ) }
/**
 * This label, and the two call labels after it, rely on the Button's own styling except for bold
 * weight.
 */
val simulateQrButtonLabel=@Composable { _: RowScope -> Text(tx("SIMULAR QR AUTORIZADO","SIMULATE AUTHORIZED QR"),fontWeight=FontWeight.Bold) }
val callFrontDeskButtonLabel=@Composable { _: RowScope -> Text(tx("LLAMAR A PORTERÍA","CALL FRONT DESK"),fontWeight=FontWeight.Bold) }
val callManagementButtonLabel=@Composable { _: RowScope -> Text(tx("LLAMAR A ADMINISTRACIÓN","CALL MANAGEMENT"),fontWeight=FontWeight.Bold) }
/**
 * The two messages differ in content, not only in language: the English one names 911, while the
 * Spanish one names the local emergency number and 123 for Colombia. They are picked directly on
 * IS_ENGLISH rather than through tx, so a change to one message does not carry over to the other.
 */
val emergencyNoticeText=composableLambdaInstance(473623805,false,@Composable { Text(
        text=if(IS_ENGLISH)"For immediate danger, call 911." else "Si existe peligro inmediato, llame al número local de emergencias. Colombia: 123.",
        modifier=Modifier.padding(14.dp),
        color=Color(0xFF9A5B12),
        fontWeight=FontWeight.Bold,
        textAlign=TextAlign.Center,
    ) })
/**
 * This label differs from adminEmailLabel only in its Spanish wording and has its own key, so
 * editing one leaves the other unchanged.
 */
val adminEmailCaption=composableLambdaInstance(-860745993,false,@Composable { Text(tx("Correo del administrador","Administrator email")) })
/**
 * This has the same text as passwordLabel but a separate key, so the two stay independent groups.
 */
val passwordCaption=composableLambdaInstance(-1811980960,false,@Composable { Text(tx("Contraseña","Password")) })
/**
 * The admin check screen uses this label. AdminAndEnrollmentTest clicks "CANCELAR" to leave a
 * refused login.
 */
val cancelButtonLabel=@Composable { _: RowScope -> Text(tx("CANCELAR","CANCEL")) }
/**
 * The Spanish text matches returnHomeButtonContent, but the English text differs ("BACK TO HOME"
 * against "RETURN HOME"), so English lookups by text find only one of them.
 */
val backHomeButtonLabel=@Composable { _: RowScope -> Text(tx("VOLVER AL INICIO","BACK TO HOME")) }
/**
 * These strings are passed to Text without tx, as are the labels down to backButtonLabel, so they
 * stay in Spanish even when IS_ENGLISH is true.
 */
val generatedCodeText=composableLambdaInstance(-1749523092,false,@Composable { Text("Código generado en el portal administrativo") })
/**
 * The enrollment tests wait for the start of this text, "Demostración técnica", to confirm the
 * enrollment screen has opened.
 */
val demoDisclaimerText=composableLambdaInstance(890081307,false,@Composable { Text(
        text="Demostración técnica: no abre la puerta y no sustituye una prueba de vida ni un sistema biométrico validado.",
        modifier=Modifier.padding(10.dp),
        color=Color(0xFF9A3412),
        fontSize=11.sp,
        textAlign=TextAlign.Center,
    ) })
val testRecognitionButtonLabel=@Composable { _: RowScope -> Text("PROBAR RECONOCIMIENTO") }
val deleteFaceButtonLabel=@Composable { _: RowScope -> Text("Eliminar rostro registrado") }
val backButtonLabel=@Composable { _: RowScope -> Text("VOLVER") }
/**
 * The layout mirrors emergencyButtonContent, a symbol, a gap and a label, but the label is 12sp
 * and centered. VisitorTest clicks its full Spanish text.
 */
val noIdButtonContent=@Composable { _: RowScope -> Text(
        text="☎",
        fontSize=22.sp,
        fontWeight=FontWeight.Bold,
    )
    // The gap here is 10dp, against 9dp in the emergency button.
    Spacer(modifier=Modifier.width(10.dp))
    Text(
        text=tx("NO TENGO DOCUMENTO · LLAMAR A ADMINISTRACIÓN","NO ID · CALL MANAGEMENT"),
        fontSize=12.sp,
        fontWeight=FontWeight.Bold,
        textAlign=TextAlign.Center,
    ) }
/**
 * VisitorTest finds the name field by this exact Spanish label, while the looser waits elsewhere
 * match only "Nombre completo".
 */
val fullNameLabel=composableLambdaInstance(-901834652,false,@Composable { Text(tx("Nombre completo (leído del documento)","Full name (read from ID)")) })
/**
 * This label uses the same Green as helloText, not the button's default content color.
 */
val hideKeyboardButtonLabel=@Composable { _: RowScope -> Text(
        text=tx("⌄ Ocultar teclado","⌄ Hide keyboard"),
        color=Green,
    ) }
/**
 * The destination picker is labelled with this text. Its choices, such as "Torre 1 · Apto 202",
 * come from the server, not from this object.
 */
val destinationLabel=composableLambdaInstance(-128562438,false,@Composable { Text(tx("Apartamento o propiedad de destino","Destination unit or property")) })
/**
 * This text shows while the destination list is loading. VisitorTest waits for a unit name rather
 * than for this text to disappear.
 */
val loadingPropertiesText=composableLambdaInstance(-992006298,false,@Composable { Text(tx("Cargando propiedades…","Loading properties…")) })
/**
 * The continue label matches the visitor label at 18sp bold.
 */
val continueButtonLabel=@Composable { _: RowScope -> Text(
        text=tx("CONTINUAR","CONTINUE"),
        fontSize=18.sp,
        fontWeight=FontWeight.Bold,
    ) }
/**
 * VisitorTest clicks "Corregir datos" to go back from the confirmation to the data entry form.
 */
val editInfoButtonLabel=@Composable { _: RowScope -> Text(tx("Corregir datos","Edit information")) }
}
