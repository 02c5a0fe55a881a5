import java.time.LocalDate;
import java.time.LocalDateTime;

class NoLocalDateTime {
  LocalDateTime field; // Noncompliant {{don't use LocalDateTime for a variable}}
  java.time.LocalDateTime qualified; // Noncompliant
  LocalDate date;

  LocalDateTime now() { // Noncompliant {{don't use LocalDateTime for a method's return type}}
    return null;
  }

  LocalDate today(LocalDateTime from) { // Noncompliant {{don't use LocalDateTime for a variable}}
    return null;
  }
}
