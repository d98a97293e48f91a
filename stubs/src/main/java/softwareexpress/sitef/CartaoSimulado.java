/*
 * Part of the stand-ins for Software Express's SiTef libraries (jCliSiTefI and LibSiTef): the card
 * checks that the simulated SiTef servers apply. Written for this module.
 */
package softwareexpress.sitef;

import java.time.YearMonth;

/**
 * Card number, expiry, brand and amount rules shared by the simulated SiTef servers.
 */
public final class CartaoSimulado {

	private CartaoSimulado() {
	}

	/**
	 * @return true for 13 to 19 digits whose last digit is the Luhn check digit.
	 */
	public static boolean numeroValido(final String numero) {
		if (numero == null || !numero.matches("\\d{13,19}")) {
			return false;
		}
		int soma = 0;
		for (int i = 0; i < numero.length(); i++) {
			int digito = numero.charAt(numero.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digito = digito * 2 > 9 ? digito * 2 - 9 : digito * 2;
			}
			soma += digito;
		}
		return soma % 10 == 0;
	}

	/**
	 * @return true for an expiry MMAA with a valid month, not before the current month.
	 */
	public static boolean validadeValida(final String validade) {
		if (validade == null || !validade.matches("(0[1-9]|1[0-2])\\d{2}")) {
			return false;
		}
		final YearMonth vencimento = YearMonth.of(2000 + Integer.parseInt(validade.substring(2)),
				Integer.parseInt(validade.substring(0, 2)));
		return !vencimento.isBefore(YearMonth.now());
	}

	/**
	 * @return the brand code from the card's first digits: 1 Visa, 2 MasterCard, 3 Diners, 4
	 *         American Express, 11 JCB, 12 Hipercard, 0 any other.
	 */
	public static int bandeira(final String numero) {
		if (numero.startsWith("4")) {
			return 1;
		} else if (numero.matches("(5[1-5]|2[2-7]).*")) {
			return 2;
		} else if (numero.matches("3[47].*")) {
			return 4;
		} else if (numero.matches("3(0[0-5]|6|8).*")) {
			return 3;
		} else if (numero.startsWith("35")) {
			return 11;
		} else if (numero.startsWith("606282")) {
			return 12;
		}
		return 0;
	}

	/**
	 * @return the brand's name, as the till client shows it.
	 */
	public static String nomeBandeira(final int codigo) {
		switch (codigo) {
		case 1:
			return "VISA";
		case 2:
			return "MASTERCARD";
		case 3:
			return "DINERS";
		case 4:
			return "AMERICAN EXPRESS";
		case 11:
			return "JCB";
		case 12:
			return "HIPERCARD";
		default:
			return "OUTROS";
		}
	}

	/**
	 * @return the amount in cents, read from the digits of a value with two decimals, whatever its
	 *         separators ("1.234,50" and "1,234.50" both give 123450).
	 */
	public static long centavos(final String valor) {
		final String digitos = valor == null ? "" : valor.replaceAll("\\D", "");
		return digitos.isEmpty() ? 0 : Long.parseLong(digitos);
	}

	/**
	 * @return the amount as text, for example 15000 as "150,00".
	 */
	public static String formatarValor(final long centavos) {
		return String.format("%d,%02d", centavos / 100, centavos % 100);
	}

	/**
	 * @return the card number with only its first six and last four digits shown.
	 */
	public static String mascarar(final String numero) {
		return numero.substring(0, 6) + "*".repeat(numero.length() - 10) + numero.substring(numero.length() - 4);
	}

}
